/*
 * Uploads image files to S3 through the AWS mobile TransferUtility and, once a transfer completes,
 * makes the stored object publicly readable on a background thread. Each upload call builds a
 * fresh S3 client from credentials held in string resources and a fresh TransferUtility, which it
 * keeps in a field so cancel can stop the most recent transfer by its id. uploadProfile writes to
 * a fixed profile bucket under a key built from the current user's id. uploadPhoto writes under a
 * per-user prefix with a timestamped name and reports success, progress and errors to an
 * UploadClassListener. Callers reach it through the shared static instance.
 */
package calmerix.com.quotemaker.classes;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.snatik.storage.Storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import calmerix.com.quotemaker.R;

public class UploadClass {
    private TransferUtility transferUtility;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Id of the latest transfer started by either upload method; cancel reads it, so only the most
     * recent upload can be cancelled.
     */
    int transferID = 0;
    int id = 1;
    /**
     * Object key of the most recent upload. The completion callbacks read this field, not a local
     * copy, so they see whatever key the last call on this instance stored.
     */
    String key = "";
    /**
     * Created lazily by the first upload call that is given a file.
     */
    Storage storage;
    public static boolean isFileUploading;
    public static boolean isDataUploading;
    /**
     * Callers use this one instance so that cancel and the upload methods share the same
     * transferUtility and transferID.
     */
    public static final UploadClass instance = new UploadClass();
    /**
     * Does nothing before the first upload; afterwards it cancels only the transfer whose id was
     * stored last.
     */
    public void cancel(){
        if(transferUtility != null){
            transferUtility.cancel(transferID);
        }
    }


    /**
     * A null file makes this call do nothing; errors are only printed and no callback reaches the
     * caller.
     */
    public void uploadProfile(Context context, final Activity activity, File file) {
        if (file != null) {
            isFileUploading = true;
            if (storage == null) {
                storage = new Storage(context);
            }
            // The client is pinned to AP_SOUTHEAST_1, both in the constructor and again by
            // setRegion.
            BasicAWSCredentials credentials = new BasicAWSCredentials(context.getResources().getString(R.string.s3_api_key), context.getResources().getString(R.string.s3_secret_key));
            AmazonS3 s3 = new AmazonS3Client(credentials, Region.getRegion(Regions.AP_SOUTHEAST_1));
            s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
            // Combines the app's AWSMobileClient configuration with this S3 client; it replaces
            // any utility from an earlier call, so cancel now targets this transfer.
            transferUtility = TransferUtility.builder().context(context).awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).s3Client(s3).build();

            // Reset first so a failed user-id lookup does not reuse an earlier key; the exception
            // is only printed and the upload still starts. With user id "42" the key is
            // "user_42.jpg".
            key = "";
            try {
                key = "user_" + General.getCurrentUser(context).getString("id") + ".jpg";
            } catch (Exception e) {
                e.printStackTrace();
            }
            TransferObserver transferObserver  = transferUtility.upload("quoteuserprofile", key, file);
            transferID = transferObserver.getId();
            transferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    Log.e("onStateChanged", id + state.name());
                    if (state == TransferState.COMPLETED) {
                        // Setting the ACL is a blocking network call, so it runs on its own
                        // thread, and only after COMPLETED because the object must exist first;
                        // its failures are not reported.
                        new Thread(() -> s3.setObjectAcl("quoteuserprofile", key, CannedAccessControlList.PublicRead)).start();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                }

                @Override
                public void onError(int id, Exception ex) {
                    ex.printStackTrace();
                }
            });
        }
    }





    /**
     * Uploads a post image as "<userId>_<yyyyMMddHHmmss>.jpg" into "quotepost/<userId>"; listener
     * may be null. With a null file nothing is uploaded and the listener is never called.
     */
    public void uploadPhoto( Context context, File file,final UploadClassListener listener) {
        // Locale.US keeps the digits ASCII whatever the device locale; at one-second resolution,
        // two uploads by one user in the same second produce the same key.
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String userId = General.getUserId(context);
        String fileName = userId + "_" + date;
        if (file != null) {
            isFileUploading = true;
            if (storage == null) {
                storage = new Storage(context);
            }
            BasicAWSCredentials credentials = new BasicAWSCredentials(context.getResources().getString(R.string.s3_api_key), context.getResources().getString(R.string.s3_secret_key));
            AmazonS3 s3 = new AmazonS3Client(credentials, Region.getRegion(Regions.AP_SOUTHEAST_1));
            s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
            transferUtility = TransferUtility.builder().context(context).awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).s3Client(s3).build();
            key = fileName + ".jpg";
            // The prefix is passed as the bucket argument, so the object ends up at
            // quotepost/<userId>/<key>.
            TransferObserver transferObserver  = transferUtility.upload("quotepost/"+userId, key, file);
            transferID = transferObserver.getId();

            transferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    Log.e("onStateChanged", id + state.name());
                    if (state == TransferState.COMPLETED) {
                        if (listener != null) {
                            // The listener gets only the file name key, without the
                            // quotepost/<userId> prefix, and it is called before the ACL change
                            // below has run.
                            listener.uploadSuccessfully(key);
                        }
                        new Thread(() -> s3.setObjectAcl("quotepost/"+userId, key, CannedAccessControlList.PublicRead)).start();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Integer percent, multiplied before dividing to keep precision: 512 of 2048
                    // bytes gives 51200 / 2048 = 25.
                    long progressPercentage = bytesCurrent * 100 / bytesTotal;
                    if(listener != null) {
                        listener.uploadProgress(progressPercentage);
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    ex.printStackTrace();
                    if(listener != null) {
                        // The exception's hashCode becomes the error code, so the code identifies
                        // this exception object rather than a kind of failure.
                        listener.uploadError(new Error(ex.getMessage(), ex.hashCode(), null));
                    }
                }
            });
        }
    }

}
