/*
 * Binds the Simple fragment's two image views, two size labels and two buttons from its layout. It
 * sends clicks on the compress, show and choose views to compressImg, showCompressedImages and
 * chooseImg. The choose view is only listened to and not kept in a field, so unbind resets just
 * the six fields that bind stored.
 */
package pranav.apps.amazing.imagecompressor.AdapterElements;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pranav.apps.amazing.imagecompressor.R;

public class Simple$$ViewBinder<T extends Simple> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id, or a view of the wrong type, makes the matching lookup throw with the quoted
   * description before any later field is bound.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.actualImageView = finder.castView(finder.findRequiredView(source, R.id.actual_image, "field 'actualImageView'"), R.id.actual_image, "field 'actualImageView'");
    target.compressedImageView = finder.castView(finder.findRequiredView(source, R.id.compressed_image, "field 'compressedImageView'"), R.id.compressed_image, "field 'compressedImageView'");
    target.actualSizeTextView = finder.castView(finder.findRequiredView(source, R.id.actual_size, "field 'actualSizeTextView'"), R.id.actual_size, "field 'actualSizeTextView'");
    target.compressedSizeTextView = finder.castView(finder.findRequiredView(source, R.id.compressed_size, "field 'compressedSizeTextView'"), R.id.compressed_size, "field 'compressedSizeTextView'");
    view = finder.findRequiredView(source, R.id.compress, "field 'compressIt' and method 'compressImg'");
    target.compressIt = finder.castView(view, R.id.compress, "field 'compressIt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.compressImg();
      }
    });
    view = finder.findRequiredView(source, R.id.comp, "field 'compressed' and method 'showCompressedImages'");
    target.compressed = finder.castView(view, R.id.comp, "field 'compressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCompressedImages();
      }
    });
    // The description names only the method, as no field receives this view.
    view = finder.findRequiredView(source, R.id.choose, "method 'chooseImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseImg();
      }
    });
  }

  @Override public void unbind(T target) {
    target.actualImageView = null;
    target.compressedImageView = null;
    target.actualSizeTextView = null;
    target.compressedSizeTextView = null;
    target.compressIt = null;
    target.compressed = null;
  }
}
