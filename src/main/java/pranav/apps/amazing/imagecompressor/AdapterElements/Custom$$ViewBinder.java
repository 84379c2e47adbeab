/*
 * Connects a Custom fragment's layout to its fields and click handlers. bind looks up each
 * required view in source by id, casts it into the matching field of target, and gives three views
 * debounced click listeners that call the target's methods. unbind sets the eight view fields back
 * to null.
 */
package pranav.apps.amazing.imagecompressor.AdapterElements;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pranav.apps.amazing.imagecompressor.R;

public class Custom$$ViewBinder<T extends Custom> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and the quoted text names the field or method
    // in that failure's message.
    view = finder.findRequiredView(source, R.id.actual_image, "field 'actualImageView'");
    target.actualImageView = finder.castView(view, R.id.actual_image, "field 'actualImageView'");
    view = finder.findRequiredView(source, R.id.comp, "field 'compressed' and method 'showCompressedImages'");
    target.compressed = finder.castView(view, R.id.comp, "field 'compressed'");
    // A DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a quick double tap calls showCompressedImages once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showCompressedImages();
      }
    });
    view = finder.findRequiredView(source, R.id.width, "field 'width'");
    target.width = finder.castView(view, R.id.width, "field 'width'");
    view = finder.findRequiredView(source, R.id.height, "field 'height'");
    target.height = finder.castView(view, R.id.height, "field 'height'");
    view = finder.findRequiredView(source, R.id.quality, "field 'quality'");
    target.quality = finder.castView(view, R.id.quality, "field 'quality'");
    view = finder.findRequiredView(source, R.id.actual_size, "field 'actualSizeText'");
    target.actualSizeText = finder.castView(view, R.id.actual_size, "field 'actualSizeText'");
    view = finder.findRequiredView(source, R.id.compression_details, "field 'compression_details'");
    target.compression_details = finder.castView(view, R.id.compression_details, "field 'compression_details'");
    view = finder.findRequiredView(source, R.id.format, "field 'format'");
    target.format = finder.castView(view, R.id.format, "field 'format'");
    // The choose and compress buttons only get listeners and are stored in no field, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.choose, "method 'chooseImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseImg();
      }
    });
    view = finder.findRequiredView(source, R.id.compress, "method 'compressImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.compressImg();
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.actualImageView = null;
    target.compressed = null;
    target.width = null;
    target.height = null;
    target.quality = null;
    target.actualSizeText = null;
    target.compression_details = null;
    target.format = null;
  }
}
