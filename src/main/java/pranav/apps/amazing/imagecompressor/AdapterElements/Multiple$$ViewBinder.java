/*
 * Looks up each view the Multiple fragment's layout must contain, stores it in the fragment's
 * matching field, and routes clicks on the select, compress and show buttons to chooseImg,
 * compressImg and showCompressedImages. bind runs against the inflated view before the fragment
 * reads those fields. unbind sets the same fields back to null, so the fragment keeps no views
 * once its view is gone.
 */
package pranav.apps.amazing.imagecompressor.AdapterElements;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pranav.apps.amazing.imagecompressor.R;

public class Multiple$$ViewBinder<T extends Multiple> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup throws an exception that names the quoted field or method when the id is absent
   * from source. castView throws likewise when the view is not of the field's type, and either
   * failure stops binding before any later field is set.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_multiple, "field 'select_multiple' and method 'chooseImg'");
    target.select_multiple = finder.castView(view, R.id.select_multiple, "field 'select_multiple'");
    // The debouncing listener drops further clicks until the main thread runs the reset it posts
    // after accepting one, so two quick taps call chooseImg once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseImg();
      }
    });
    target.selected_images = finder.castView(finder.findRequiredView(source, R.id.text_selected, "field 'selected_images'"), R.id.text_selected, "field 'selected_images'");
    view = finder.findRequiredView(source, R.id.compress, "field 'compressIt' and method 'compressImg'");
    target.compressIt = finder.castView(view, R.id.compress, "field 'compressIt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.compressImg();
      }
    });
    view = finder.findRequiredView(source, R.id.show, "field 'compressed' and method 'showCompressedImages'");
    target.compressed = finder.castView(view, R.id.show, "field 'compressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCompressedImages();
      }
    });
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.remove = finder.castView(finder.findRequiredView(source, R.id.remove_after_selection, "field 'remove'"), R.id.remove_after_selection, "field 'remove'");
    target.total_size = finder.castView(finder.findRequiredView(source, R.id.total_size, "field 'total_size'"), R.id.total_size, "field 'total_size'");
    target.compression_details = finder.castView(finder.findRequiredView(source, R.id.compression_details, "field 'compression_details'"), R.id.compression_details, "field 'compression_details'");
  }

  /**
   * Covers the same eight fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.select_multiple = null;
    target.selected_images = null;
    target.compressIt = null;
    target.compressed = null;
    target.recyclerView = null;
    target.remove = null;
    target.total_size = null;
    target.compression_details = null;
  }
}
