package pranav.apps.amazing.imagecompressor.RecyclerAdapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pranav.apps.amazing.imagecompressor.ImageClass;
import pranav.apps.amazing.imagecompressor.R;

/**
 * Shows each picked image of the Multiple screen as a thumbnail with its size. The list is the
 * fragment's own, which appends to it and then calls notifyDataSetChanged.
 */
public class RecyclerAdpaterMultiple extends RecyclerView.Adapter<RecyclerAdpaterMultiple.ViewHolder> {

    private final Context context;
    private final ArrayList<ImageClass> images;

    public RecyclerAdpaterMultiple(Context context, ArrayList<ImageClass> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageClass image = images.get(position);
        Picasso.with(context)
                .load(Uri.parse(image.getUri()))
                .fit()
                .into(holder.thumbnail);
        holder.size.setText(image.getSize());
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView size;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            size = (TextView) itemView.findViewById(R.id.size);
        }
    }
}
