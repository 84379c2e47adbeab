/*
 * Lets the user pick several images, copies each into a file, lists them with their sizes in a
 * horizontal list, compresses them all in the background and reports the total saving. Picks
 * arrive in onActivityResult and grow actualImage and images side by side. compressImg starts one
 * compression per selected file, and each counts itself down in compressing when it delivers a
 * file or an error on the main thread. A delayed runnable waits for that count to reach zero
 * before it dismisses the progress dialog and summarises. Both buttons start disabled: a pick
 * enables compress, and compress enables show.
 */
package pranav.apps.amazing.imagecompressor.AdapterElements;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import id.zelory.compressor.Compressor;
import id.zelory.compressor.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import pranav.apps.amazing.imagecompressor.ImageClass;
import pranav.apps.amazing.imagecompressor.R;
import pranav.apps.amazing.imagecompressor.RecyclerAdapter.RecyclerAdpaterMultiple;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class Multiple extends Fragment {

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Request code used when asking for the storage permission and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    /**
     * Files for every picked image, in pick order. Entries are only ever added, so successive
     * picks accumulate and each compression covers all of them.
     */
    private ArrayList<File> actualImage = new ArrayList<>();
    /**
     * Filled on the main thread by the compression subscribers, one entry per file that compressed
     * without error; emptied when a compression starts.
     */
    private ArrayList<File> compressedImage = new ArrayList<>();
    /**
     * Compressions started and not yet finished, their subscriptions, and the handler of the
     * summary that waits for them; the view's end cancels the last two.
     */
    private int compressing;
    private final CompositeSubscription compressions = new CompositeSubscription();
    private final Handler handler = new Handler();

    @Bind(R.id.select_multiple) Button select_multiple;
    @Bind(R.id.text_selected) TextView selected_images;
    @Bind(R.id.compress) Button compressIt;
    @Bind(R.id.show) Button compressed;

    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    @Bind(R.id.remove_after_selection) TextView remove;

    @Bind(R.id.total_size) TextView total_size;
    @Bind(R.id.compression_details) TextView compression_details;
    private ProgressDialog pg;
    private RecyclerAdpaterMultiple adapter;
    /**
     * One row per entry of actualImage. A row is added in the same step as its file and skipped
     * along with it when reading fails, so both lists keep equal length and order.
     */
    private ArrayList<ImageClass> images = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multiple,container,false);
        // Inflate the layout for this fragment
        ButterKnife.bind(this, v);

        // Both stay off until a pick enables compress and compressImg enables show.
        compressed.setEnabled(false);
        compressIt.setEnabled(false);

        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Asks only when the write permission is not yet granted.
        boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_WRITE_STORAGE);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built over the images list, which onActivityResult extends before each
        // notifyDataSetChanged. The rows scroll horizontally.
        adapter = new RecyclerAdpaterMultiple(getActivity(),images);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.select_multiple)
    void chooseImg(){
        chooseImage(getView());
    }

    @OnClick(R.id.compress)
    void compressImg(){
        // Nothing but a new pick re-enables compress, which keeps a second batch from starting
        // from this button while one runs.
        compressIt.setEnabled(false);
        // Kept in a field so the summary runnable can dismiss it.
        pg = ProgressDialog.show(getActivity(),"Image Compressor","Compressing...");
        compressImage(getView());
        compressed.setEnabled(true);
        // The summary is taken on the main thread after 1500 ms, or later once every compression
        // has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (compressing > 0) {
                    handler.postDelayed(this, 100);
                    return;
                }
                // By now every started compression has delivered a file or an error.
                pg.dismiss();
                if(optimizationPercentage()>0){
                    showDetails();
                }else{
                    Toast.makeText(getActivity(),"Sorry this image cannot be optimized any more",Toast.LENGTH_SHORT).show();
                }
            }
        }, 1500);
    }

    /**
     * Called only after optimizationPercentage returned more than 0, which needs compressedImage
     * to be non-empty, so get(0) exists. The folder shown is the one holding the first file to
     * finish.
     */
    private void showDetails(){
        long total_size = 0;
        // Sums the compressed files only. For example, 800,000 + 700,000 bytes gives 1,500,000,
        // shown as "1.4 MB".
        for (int i=0;i<this.compressedImage.size();i++){
            total_size+=compressedImage.get(i).length();
        }
        compression_details.setText("Total file size after compression is " + getReadableFileSize(total_size) + "\nCompressed files are stored in " + compressedImage.get(0).getParent());
        Toast.makeText(getActivity(), "Images are optimized by " + optimizationPercentage() + "%", Toast.LENGTH_LONG).show();
        Toast.makeText(getActivity(), actualImage.size() + " files optimized", Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.show)
    void showCompressedImages(){
        // Also refuses when every compression failed, since compressed is enabled as soon as
        // compression starts.
        if(!compressed.isEnabled() || compressedImage.isEmpty()){
            showError("Please Compress First");
            return;
        }
        // Only the first file to finish is opened.
        openCompressedImages(compressedImage.get(0));
    }

    public void chooseImage(View v) {
        // With EXTRA_ALLOW_MULTIPLE a multi-pick comes back as ClipData, while a single pick may
        // come only through getData. onActivityResult reads both forms.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "select multiple images"), PICK_IMAGE_REQUEST);
    }

    public void compressImage(View v) {

        if (actualImage == null) {
            showError("Please choose an image!");
        } else {
            // Clearing here means optimizationPercentage and showDetails see only this run's
            // results.
            compressedImage.clear();
            for(int i=0;i<actualImage.size();i++){
                // Incremented on the main thread before subscribing. Each subscriber decrements it
                // on the main thread too, because of observeOn, so the counter needs no locking.
                compressing++;
                // Each file gets its own stream on the io scheduler. Results therefore land in
                // compressedImage in finishing order, not selection order, and a failure in one
                // does not stop the others.
                compressions.add(Compressor.getDefault(getActivity())
                        .compressToFileAsObservable(actualImage.get(i))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<File>() {
                                    @Override
                                    public void call(File file) {
                                        compressing--;
                                        compressedImage.add(file);
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        compressing--;
                                        // The error still counts down, so a failed file does not
                                        // hold back the summary.
                                        showError(throwable.getMessage());
                                    }
                                }
                        ));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and a cancelled picker leave the state unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                compressIt.setEnabled(true);
                // A local dialog, separate from the compression dialog kept in the field.
                final ProgressDialog pg = ProgressDialog.show(getActivity(),"Reading Files","Processing...");
                ClipData clipData = data.getClipData();
                if(clipData!=null){
                    // Each URI is turned into a File. On IOException neither list grows and the
                    // loop goes on with the next item.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        try {
                            remove.setText("");
                            actualImage.add(FileUtil.from(getActivity(), uri));
                            images.add(new ImageClass(getReadableFileSize(actualImage.get(actualImage.size() - 1).length()),uri.toString()));
                            adapter.notifyDataSetChanged();
                        } catch (IOException e) {
                            showError("Failed to read picture data!");
                            e.printStackTrace();
                        }
                    }
                    pg.dismiss();
                    // Recomputes the total over all picks so far, not just this batch. For
                    // example, 3 earlier files of 1,000,000 bytes plus 1 new file of 500,000 show
                    // "4 images selected" and "3.3 MB".
                    long size = 0;
                    for(int i=0;i<actualImage.size();i++){
                        size+=actualImage.get(i).length();
                    }
                    selected_images.setText(actualImage.size() + " images selected");
                    total_size.setText("The total size of all images selected is " + getReadableFileSize(size));
                }

                // Single-pick result, when it came without ClipData.
                Uri uri = data.getData();
                if(uri!=null && clipData==null){
                    try {
                        remove.setText("");
                        actualImage.add(FileUtil.from(getActivity(), data.getData()));
                        images.add(new ImageClass(getReadableFileSize(actualImage.get(actualImage.size() - 1).length()),uri.toString()));
                        adapter.notifyDataSetChanged();
                    } catch (IOException e) {
                        showError("Failed to read picture data!");
                        e.printStackTrace();
                    }
                    pg.dismiss();
                    long size = 0;
                    for(int i=0;i<actualImage.size();i++){
                        size+=actualImage.get(i).length();
                    }
                    selected_images.setText(actualImage.size() + " images selected");
                    total_size.setText("The total size of all images selected is " + getReadableFileSize(size));
                }
            }
            if(data==null){
                showError("Failed to open picture!");
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case REQUEST_WRITE_STORAGE:
                // Only the first result is read, as one permission is requested. An empty array,
                // as on a cancelled request, gives the refusal message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(getActivity(),"Access Granted",Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(),"The app was not allowed to write to your storage. Hence, it may not function " +
                            "properly. Please consider granting it this permission",Toast.LENGTH_LONG).show();

        }
    }

    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saving across all files, truncated: (selected total − compressed total) × 100 / selected
     * total. E.g. 4,000,000 selected and 2,500,000 compressed gives 37. Returns 0 when nothing was
     * saved or compressed; dif > 0 also guarantees the divisor is positive.
     */
    private int optimizationPercentage() {
        long actualTotalSize = 0;
        long compressedMultipleSize = 0;
        for (int i=0;i<actualImage.size();i++){
            actualTotalSize +=actualImage.get(i).length();
        }
        for (int i=0;i<compressedImage.size();i++){
            compressedMultipleSize +=compressedImage.get(i).length();
        }
        long dif = actualTotalSize - compressedMultipleSize;
        if (dif >0 && !compressedImage.isEmpty()) {
            return (int) ((dif * 100) / actualTotalSize);
        }
        return 0;
    }

    public String getReadableFileSize(long size) {
        // Zero and negative sizes skip the logarithm, which is undefined there.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 below size. For example, 1536 gives log10 1536 / log10
        // 1024 ≈ 1.06, so 1, and 1536 / 1024 = 1.5 is shown as "1.5 KB". 1023 gives 0 and "1,023
        // B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Opens the file in a viewer, with the MIME type taken from its extension, e.g. "jpg" gives
     * "image/jpeg". Below API 24 a file URI is used; from 24 on, a FileProvider content URI with
     * leave to read it.
     */
    public void openCompressedImages(File f){

        Uri uri;
        String extension = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(f);
        } else {
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // is configured to cover the file's folder.
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", f);
        }

        String url = f.getAbsolutePath();
        // MimeTypeMap returns null for an unknown extension, and the intent then carries no type.
        extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimetype);
        intent.setDataAndType(uri, mimetype);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending summary runnable so it never reaches the views unbound below.
        handler.removeCallbacksAndMessages(null);
        // clear, unlike unsubscribe, leaves the composite usable for compressions started after
        // the view is created again.
        compressions.clear();
        // The cancelled compressions will not count themselves down.
        compressing = 0;
        ButterKnife.unbind(this);
    }
}
