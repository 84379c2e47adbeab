/*
 * Lets the user pick an image, set a maximum width, height, quality and output format, and
 * compress the image in the background with the Compressor library, then reports the size saving
 * and opens the result in a viewer. onCreateView binds the views and wires the spinner and focus
 * listeners, and onActivityResult fills actualImage. compressImg validates the input, calls
 * customCompressImage to start an Rx subscription that stores compressedImage, and polls that
 * subscription through handler before reporting. State passes between these steps through the
 * fields actualImage, compressedImage, form and compression, and onDestroyView cancels whatever is
 * pending.
 */
package pranav.apps.amazing.imagecompressor.AdapterElements;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

public class Custom extends Fragment implements View.OnFocusChangeListener {
    @Bind(R.id.actual_image)
    ImageView actualImageView;
    @Bind(R.id.comp)
    Button compressed;
    @Bind(R.id.width)
    EditText width;
    @Bind(R.id.height)
    EditText height;
    @Bind(R.id.quality)
    EditText quality;
    @Bind(R.id.actual_size)
    TextView actualSizeText;
    @Bind(R.id.compression_details)
    TextView compression_details;
    /**
     * Request code passed to startActivityForResult in chooseImage and matched in
     * onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    @Bind(R.id.format)
    Spinner format;
    /**
     * File obtained from the picked content Uri in onActivityResult; null until an image is
     * chosen.
     */
    private File actualImage;
    /**
     * Set to null when each compression starts and to the output file when the subscription emits;
     * the report and showCompressedImages read it.
     */
    private File compressedImage;
    /**
     * Text of the selected spinner item, or null when nothing is selected; it is later given to
     * Bitmap.CompressFormat.valueOf, so an entry is usable only if it spells a constant name such
     * as JPEG.
     */
    private String form;
    /**
     * The last compression started, and the handler of the summary that waits for it; the view's
     * end cancels both.
     */
    private Subscription compression;
    /**
     * Runs the polling runnable posted by compressImg; onDestroyView removes all of its callbacks.
     */
    private final Handler handler = new Handler();

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom, container, false);
        ButterKnife.bind(this, view);
        // Stays disabled until a compression has been started; showCompressedImages checks this
        // flag as well.
        compressed.setEnabled(false);
        // The storage permission is requested only when it has not already been granted.
        boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.supported_format,
                R.layout.spinner_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        format.setAdapter(adapter);
        format.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                form = (String) parent.getItemAtPosition(position);//gives the result what type of format is selected.
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resetting to null makes compressImg ask for a format instead of compressing.
                form=null;

            }
        });
        // One listener serves all three fields; onFocusChange tells them apart by view id.
        width.setOnFocusChangeListener(this);
        height.setOnFocusChangeListener(this);
        quality.setOnFocusChangeListener(this);
        return view;
    }

    @OnClick(R.id.choose)
    void chooseImg() {
        chooseImage(getView());
    }

    @OnClick(R.id.compress)
    void compressImg() {
       // All three fields must be non-empty, and quality must lie in 1..100, so 0 or 101 is
       // rejected before anything starts.
       if(!(width.getText().toString().contentEquals(""))&&!(height.getText().toString().contentEquals(""))&&!(quality.getText().toString().contentEquals(""))){
           if(Integer.valueOf(quality.getText().toString())>100){
               quality.setError("Quality can't be more than 100%");
               return;
           }
        if (Integer.valueOf(quality.getText().toString()) <= 0) {
        quality.setError("Values not applicable");
        return;
    }
       // The "Select format" entry is a placeholder, so choosing it stops here just like having no
       // selection.
       if(form==null||form.contentEquals("Select format")){
           Toast.makeText(getActivity(),"Please select a format",Toast.LENGTH_SHORT).show();
           return;
       }
        // The dialog stays up until the polling runnable dismisses it.
        final ProgressDialog pg = ProgressDialog.show(getActivity(), "Image Compressor", "Compressing...");
        customCompressImage(getView());
        compressed.setEnabled(true);
        // After 1000 ms, or later once the compression has finished, compressedImage is measured.
        // optimizationPercentage returns 0 while it is null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An Rx subscription becomes unsubscribed once it has completed or failed, so
                // while the compression is still running this re-posts itself every 100 ms.
                if (compression != null && !compression.isUnsubscribed()) {
                    handler.postDelayed(this, 100);
                    return;
                }
                pg.dismiss();
                // A failed compression, a null compressedImage, or a result no smaller than the
                // original all give 0 and lead to the toast.
                if (optimizationPercentage() > 0) {
                    setCompressionDetails();
                } else {
                    Toast.makeText(getActivity(), "Sorry this image cannot be optimized under given parameters", Toast.LENGTH_SHORT).show();

                }
            }
        }, 1000);
    }
       else{
           width.setError("It can't be empty");
           height.setError("It can't be empty");
           quality.setError("Invalid quality value");
       }
    }

    @OnClick(R.id.comp)
    void showCompressedImages() {
        // Both checks are needed: the button is enabled before the result exists, and
        // compressedImage stays null while running or after a failure.
        if (!compressed.isEnabled() || compressedImage == null) {
            showError("Please Compress First");
            return;
        }
        openCompressedImages(compressedImage);
    }


    public void chooseImage(View view) {
        // The picked image comes back in onActivityResult under PICK_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }


    public void customCompressImage(View view) {
        if (actualImage == null) {
            showError("Please choose an image!");
        } else {
            // compressImg has already checked that the three numbers are non-empty and that
            // quality is in 1..100.
            Compressor.Builder builder = new Compressor.Builder(getActivity())
                    .setMaxWidth(Integer.valueOf(width.getText().toString()))
                    .setMaxHeight(Integer.valueOf(height.getText().toString()))
                    .setQuality(Integer.valueOf(quality.getText().toString()))
                    .setCompressFormat(Bitmap.CompressFormat.valueOf(form));


            // Clearing first means the poll and showCompressedImages cannot see the file from the
            // previous run.
            compressedImage = null;
            // The work runs on the io scheduler while both callbacks run on the main thread;
            // keeping the Subscription lets the poll detect the end and lets onDestroyView cancel
            // it.
            compression = builder.build()
                    .compressToFileAsObservable(actualImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            compressedImage = file;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // After a failure compressedImage stays null, so the report shows the
                            // cannot-be-optimized toast.
                            showError(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * This is called only after optimizationPercentage() returned more than 0, so compressedImage
     * is non-null; each message recomputes the percentage from the current file lengths.
     */
    private void setCompressionDetails() {
        Toast.makeText(getContext(), "Compressed image save in " + compressedImage.getPath(), Toast.LENGTH_LONG).show();
        compression_details.setText("Size of Compressed Image is " + getReadableFileSize(compressedImage.length()) + " with " + optimizationPercentage() + "% optimization");
        Toast.makeText(getActivity(), "Image is optimized by " + optimizationPercentage() + "%", Toast.LENGTH_LONG).show();
    }

    private int optimizationPercentage() {
        int percentage;
        if (compressedImage != null && actualImage != null) {
            long sizeActualInBytes = actualImage.length();
            long sizeCompressedInBytes = compressedImage.length();
            // Only a strictly smaller result counts, which also keeps the divisor above zero; for
            // example 2,000,000 and 500,000 bytes give 1,500,000 * 100 / 2,000,000 = 75, and
            // integer division drops any fraction.
            if ((sizeCompressedInBytes - sizeActualInBytes)<0) {
                percentage = (int) (((sizeActualInBytes - sizeCompressedInBytes) * 100) / sizeActualInBytes);
                return percentage;
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data == null) {
                showError("Failed to open picture!");
                return;
            }
            try {
                // If this throws, actualImage keeps its previous value and only the error toast
                // appears.
                actualImage = FileUtil.from(getActivity(), data.getData());
                // fit() scales the decoded image to the ImageView's measured size.
                Picasso.with(getActivity())
                        .load(actualImage)
                        .fit()
                        .into(actualImageView);
                actualSizeText.setText(String.format("Size of Actual Image: %s", getReadableFileSize(actualImage.length())));
            } catch (IOException e) {
                showError("Failed to read picture data!");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty grantResults array, as from an interrupted request, is treated as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Access Granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it may " +
                        "not function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public String getReadableFileSize(long size) {
        // Zero or negative sizes print as "0" and never reach the logarithm.
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Takes the floor of the base-1024 logarithm to choose the unit: 1536 bytes gives 1.058,
        // so 1, and 1536 / 1024 prints as "1.5 KB", while 500 gives 0 and "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public void openCompressedImages(File f) {
        Uri uri;
        // Below Nougat a file Uri is used; from Nougat on, the file is shared through a
        // FileProvider whose authority is the package name plus ".fileprovider".
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
          uri = Uri.fromFile(f);
        }
       else uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", f);

        // The MIME type is taken from the file's extension.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.getPath()));

        Intent newIntent = new Intent(Intent.ACTION_VIEW);

        newIntent.setType(mimeType);
        newIntent.setDataAndType(uri, mimeType);
        // Lets the receiving viewer read the Uri.
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(newIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pending poll stops it from dismissing the dialog or showing toasts after
        // the view is gone, and unsubscribing stops a late result from being delivered.
        handler.removeCallbacksAndMessages(null);
        if (compression != null) compression.unsubscribe();
        ButterKnife.unbind(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field loses its hint while focused and gets it back when focus leaves.
        switch (v.getId()) {
            case R.id.width:
                if (width != null) {
                    if (hasFocus) {
                        width.setHint("");
                    } else {
                        width.setHint("fill max width");
                    }
                }
                break;
            case R.id.height:
                if (height != null) {
                    if (hasFocus) {
                        height.setHint("");
                    } else {
                        height.setHint("fill max height");
                    }
                }
                break;
            case R.id.quality:
                if (quality != null) {
                    if (hasFocus) {
                        quality.setHint("");
                    } else {
                        quality.setHint("Set Quality");
                    }
                }
                break;
        }
    }
}
