/*
 * Lets the user pick one image, shows it with its size, compresses it in the background, then
 * shows the result beside it with the saving. onActivityResult turns the pick into actualImage and
 * enables compress. compressImg starts the compression, whose subscriber sets compressedImage on
 * the main thread. A delayed runnable waits for the subscription to end, then dismisses the
 * progress dialog and either shows the result or reports that nothing was saved. The show button
 * opens the compressed file in another app.
 */
package pranav.apps.amazing.imagecompressor.AdapterElements;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;
import id.zelory.compressor.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import pranav.apps.amazing.imagecompressor.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Simple extends Fragment {

    @Bind(R.id.actual_image) ImageView actualImageView;
    @Bind(R.id.compressed_image) ImageView compressedImageView;
    @Bind(R.id.actual_size) TextView actualSizeTextView;
    @Bind(R.id.compressed_size) TextView compressedSizeTextView;
    @Bind(R.id.compress) Button compressIt;
    @Bind(R.id.comp) Button compressed;

    /**
     * Matched in onActivityResult to recognise the picker's answer.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Request code used when asking for the storage permission.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    /**
     * Both stay null until a pick is read or a compression completes; compressedImage goes back to
     * null when a compression starts.
     */
    private File actualImage;
    private File compressedImage;
    /**
     * The last compression started, and the handler of the summary that waits for it; the view's
     * end cancels both.
     */
    private Subscription compression;
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_simple,container,false);
        // Inflate the layout for this fragment
        ButterKnife.bind(this, v);

        // Compress stays off until a pick, and show stays off until a compression starts.
        compressed.setEnabled(false);
        compressIt.setEnabled(false);

        String[] PERMISSIONS = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Asks only when the write permission is not yet granted.
        boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_WRITE_STORAGE);
        }

        return v;
    }

    @OnClick(R.id.choose)
    void chooseImg(){
       chooseImage(getView());
    }

    @OnClick(R.id.compress)
    void compressImg(){
        // Local to this click, and the runnable below dismisses exactly this dialog.
        final ProgressDialog pg = ProgressDialog.show(getActivity(),"Image Compressor","Compressing...");
        compressImage(getView());
        // Show is enabled at once, but showCompressedImages still refuses until compressedImage is
        // set.
        compressed.setEnabled(true);
        // optimizationPercentage reads both files, so after the 1000 ms this runnable waits on
        // while the compression still runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // RxJava marks a subscription made with subscribe(onNext, onError) unsubscribed
                // once the stream completes or fails, and that ends this wait. A null subscription
                // means no compression was ever started, so the summary runs straight away.
                if (compression != null && !compression.isUnsubscribed()) {
                    handler.postDelayed(this, 100);
                    return;
                }
                pg.dismiss();
                // optimizationPercentage returns 0 while compressedImage is null, so
                // setCompressedImage below always has a file.
                if(optimizationPercentage()>0){
                    setCompressedImage();
                }else{
                    Toast.makeText(getActivity(),"Sorry this image cannot be optimized any more",Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000);
    }

    @OnClick(R.id.comp)
    void showCompressedImages(){
        // compressedImage is null before the first result, and again from the start of each
        // compression until its file arrives.
        if(!compressed.isEnabled() || compressedImage == null){
            showError("Please Compress First");
            return;
        }
        openCompressedImages(compressedImage);
    }

    public void chooseImage(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Without EXTRA_ALLOW_MULTIPLE the picker returns one image, which onActivityResult reads
        // through getData.
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    public void compressImage(View v) {

        if (actualImage == null) {
            showError("Please choose an image!");
        } else {
            // Clearing first means a failed run leaves no earlier result for the summary to
            // report.
            compressedImage = null;
            // Compression runs on the io scheduler and delivers on the main thread, so
            // compressedImage is only written on the thread that reads it.
            compression = Compressor.getDefault(getActivity())
                    .compressToFileAsObservable(actualImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<File>() {
                                @Override
                                public void call(File file) {
                                    compressedImage = file;
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On error compressedImage stays null, so the summary reports
                                    // that the image cannot be optimized.
                                    showError(throwable.getMessage());
                                }
                            }
                    );
        }
    }

    /**
     * Called only when optimizationPercentage is above 0, so compressedImage is non-null here.
     * Picasso's fit scales the file to the view's bounds.
     */
    private void setCompressedImage() {
        Picasso.with(getActivity())
                .load(compressedImage)
                .fit()
                .into(compressedImageView);

        compressedSizeTextView.setText("Size : " + getReadableFileSize(compressedImage.length()) + " and stored at " + compressedImage.getParent());
        Toast.makeText(getContext(), "Compressed image save in " + compressedImage.getPath(), Toast.LENGTH_LONG).show();
        // The percentage is computed again from the two files' current lengths.
        Toast.makeText(getActivity(), "Image is optimized by " + optimizationPercentage() + "%", Toast.LENGTH_LONG).show();
        Log.d("Compressor", "Compressed image save in " + compressedImage.getPath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // A successful result that carries no intent is reported and leaves the state as it
            // was.
            if (data == null) {
                showError("Failed to open picture!");
                return;
            }
            compressIt.setEnabled(true);
            try {
                // The picked URI becomes the File used for display, size and compression. On
                // IOException, actualImage keeps its previous value.
                actualImage = FileUtil.from(getActivity(), data.getData());
                Picasso.with(getActivity())
                        .load(actualImage)
                        .fit()
                        .into(actualImageView);

                // For example, 204,800 bytes shows "Size : 200 KB".
                actualSizeTextView.setText(String.format("Size : %s", getReadableFileSize(actualImage.length())));
            } catch (IOException e) {
                showError("Failed to read picture data!");
                e.printStackTrace();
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

    /**
     * Saving as a share of the original, truncated, e.g. 2,000,000 → 1,500,000 gives 25. Returns 0
     * when the result is the same size or larger, or either file is missing; dif < 0 also means
     * actualLength > 0, so the division is defined.
     */
    private int optimizationPercentage() {
        if (actualImage == null || compressedImage == null) return 0;
        long actualLength = actualImage.length();
        long compressedLength = compressedImage.length();
        long dif = compressedLength-actualLength;
        // For example, 1,000,000 → 1,200,000 gives a dif of 200,000 and returns 0.
        if (dif<0 ) {
            return (int) (((actualLength - compressedLength) * 100) / actualLength);
        }
        return 0;
    }

    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public String getReadableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // For example, 3,000,000 gives log10 3,000,000 / log10 1024 ≈ 2.15, so 2, and 3,000,000 /
        // 1024² ≈ 2.86 is shown as "2.9 MB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * The viewer gets a file URI below API 24 and a FileProvider content URI from 24 on, with leave
     * to read it. The MIME type comes from the extension.
     */
    public void openCompressedImages(File f){

        Uri uri;
        String extension = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(f);
        } else {
            // getUriForFile throws IllegalArgumentException when no provider with this authority
            // covers the file's folder.
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", f);
        }

        // An unknown extension yields a null MIME type and an intent without a type.
        extension = MimeTypeMap.getFileExtensionFromUrl(f.getPath());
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
        // Cancels the pending summary so it never reaches the views unbound below.
        handler.removeCallbacksAndMessages(null);
        // Unsubscribing stops delivery, so neither callback runs after the view is gone.
        if (compression != null) compression.unsubscribe();
        ButterKnife.unbind(this);
    }
}
