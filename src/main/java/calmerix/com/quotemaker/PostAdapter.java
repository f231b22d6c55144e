/*
 * Shows a feed of posts held in a JSONArray and picks an ad row or a post row for each item from
 * its "type" field. Post rows show the author, avatar, age, like state and either an image or a
 * looping video. Their buttons send logged-out users to LoginActivity, or else toggle a like
 * locally and tell the server, share the media through a chooser, open comments, or open a
 * delete-or-report menu. Delete and report each ask for confirmation and call the Webservice; only
 * on success is the post removed from the shared array by id and the whole list refreshed. Shared
 * media is first turned into a Uri: a PNG file for images, a MediaStore entry for videos.
 */
package calmerix.com.quotemaker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calmerix.com.quotemaker.classes.Admob;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared, mutable post list. Like toggles change its elements in place, and delete or report
     * remove items from it by post id.
     */
    public JSONArray QuotePost;
    /**
     * Used to start activities, build dialogs, load images through Glide and reach the content
     * resolver; view inflation uses the parent's context instead.
     */
    public Context context;
    /**
     * May be null; onLikeClick is only called when it is set.
     */
    PostListener listener;
    /**
     * The image being fetched for sharing. Picasso keeps its target only weakly, so it is held
     * here until the image arrives.
     */
    Target shareTarget;
    /**
     * Keeps the caller's array by reference, so in-place like toggles and removals are seen by
     * whoever passed it in.
     */
    public PostAdapter(Context context, JSONArray QuotePost,PostListener listener) {
        this.context = context;
        this.QuotePost = QuotePost;
        this.listener = listener;
    }


    /**
     * View type 2 comes from getItemViewType for "ads" items and inflates the ad layout; any other
     * value gets the post layout, so the two methods must agree on the number.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType==2)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_ads_layout, parent, false);
            return new PostAdapter.ViewAdsHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_layout, parent, false);
            return new PostAdapter.ViewHolder(v);
        }
    }
    /**
     * Swaps in a new array and rebinds every row; nothing is diffed, so scroll-position animations
     * are not produced.
     */
    void updateData(JSONArray QuotePost) {
        this.QuotePost = QuotePost;
        notifyDataSetChanged();
    }
    /**
     * The whole bind sits in one try block, so a missing or mistyped key stops the rest of this
     * row's bind and is only logged.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rholder, int position) {
        try {
            final JSONObject value = QuotePost.getJSONObject(position);
            String type = value.getString("type");

            if (type.equals("ads")) {

                // The cast relies on getItemViewType having returned 2 for this same item.
                ViewAdsHolder adsHolder=(ViewAdsHolder)rholder;
                Admob.loadAd(adsHolder.adView);

            } else {
                final ViewHolder holder=(ViewHolder)rholder;

                // Visibility is set in both branches because holders are recycled and may still
                // show the previous row's state.
                if (value.getInt("is_author")==1){
                    holder.txtAuthor.setVisibility(View.VISIBLE);
                }else{
                    holder.txtAuthor.setVisibility(View.GONE);
                }

                // The handler captures this row's JSON object and bind-time position; the login
                // check runs at click time, not at bind time.
                holder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            if (General.getCurrentUser(context)==null){
                                Intent intent=new Intent(context,LoginActivity.class);
                                context.startActivity(intent);
                            }
                            else {
                                showMore(value.getString("id"),position,value.getString("user_id"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.txtPerson.setText(value.getString("name"));

                holder.txtLikeCount.setText(value.getString("like_count"));

                // Reads the same object as value, so profile_url comes from the current item.
                final String profile_url = QuotePost.getJSONObject(position).getString("profile_url");
                // Resets a recycled holder that last showed a video; the video case below flips
                // these two back.
                holder.imagePost.setVisibility(View.VISIBLE);
                holder.videoPost.setVisibility(View.INVISIBLE);

                // With DiskCacheStrategy.NONE nothing is written to Glide's disk cache, so avatars
                // are fetched again from the network unless still held in memory.
                Glide.with(context)
                        .load(profile_url)
                        .placeholder(R.drawable.placeholder_user)
                        .onlyRetrieveFromCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.imageProfile);

                final String date=value.getString("created");

                String timeAgo =General.getTimeAgo(date);
                holder.txtDate.setText(timeAgo);
                holder.txtDate.setVisibility(View.VISIBLE);
                // Stops playback left over from a recycled holder before this row decides whether
                // it shows a video.
                holder.videoPost.stopPlayback();

                // Only 0 and 1 are handled; any other value leaves whichever icon the recycled
                // holder last had.
                if (value.getInt("liked")==0){
                    holder.btnLike.setImageResource(R.drawable.like);
                }
                else if(value.getInt("liked")==1){
                    holder.btnLike.setImageResource(R.drawable.like_selected);
                }

                // The flag is flipped in the JSONObject that also lives in QuotePost, so a later
                // rebind draws the new state. The icon changes at once, before the request. The
                // like_count text is not changed here, and the error path only shows a message.
                holder.btnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (General.getCurrentUser(context)==null){
                            Intent intent=new Intent(context,LoginActivity.class);
                            context.startActivity(intent);
                        }
                        else {

                            try {
                                if (value.getInt("liked") == 0) {
                                    value.put("liked",1);
                                    holder.btnLike.setImageResource(R.drawable.like_selected);
                                    likePost(value.getString("id"), position, "1");

                                } else if (value.getInt("liked") == 1) {
                                    value.put("liked",0);
                                    holder.btnLike.setImageResource(R.drawable.like);
                                    likePost(value.getString("id"), position, "0");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the toggle attempt, even if it threw, and hands over the
                            // already updated object.
                            if (listener != null) {
                                listener.onLikeClick(value, position);
                            }
                        }
                    }
                });
                holder.btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            if (value.getString("type").equals("image")) {

                                // On load, the bitmap is written to a PNG and offered to a
                                // chooser. A failed load does nothing and shows nothing to the
                                // user.
                                Picasso.get().load(value.getString("post_url")).into(shareTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setType("image/*");
                                        share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                                        context.startActivity(Intent.createChooser(share, "Share Image"));


                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {  }
                                });



                            } else if (value.getString("type").equals("video")) {
                                // post_url is a web address, so the video is fetched to a local
                                // file first.
                                Glide.with(context).downloadOnly().load(value.getString("post_url")).into(new CustomTarget<File>() {
                                    @Override
                                    public void onResourceReady(@NonNull File resource, Transition<? super File> transition) {
                                        try {
                                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            shareIntent.setType("video/*");
                                            // Lets the receiving app read the MediaStore content
                                            // Uri put in EXTRA_STREAM.
                                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, getVideoContentUri(context, resource));
                                            context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) { }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                // The whole post is handed over as its JSON string under the "data" extra.
                holder.btnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (General.getCurrentUser(context)==null){
                            Intent intent=new Intent(context,LoginActivity.class);
                            context.startActivity(intent);
                        }
                        else {
                            try {
                                Intent intent = new Intent(context, CommentActivity.class);
                                intent.putExtra("data",value.toString());
                                context.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Uses the type read at the top of the bind. Types other than "image" and "video"
                // keep the image view visible without loading anything into it.
                switch (type) {
                    case "image":

                        Glide.with(context).load(QuotePost.getJSONObject(position).getString("post_url")).into(holder.imagePost);
                        break;

                    case "video":
                        holder.videoPost.setVisibility(View.VISIBLE);
                        holder.imagePost.setVisibility(View.INVISIBLE);

                        // Plays from the post URL and loops: onPrepared starts playback and
                        // onCompletion starts it again.
                        holder.videoPost.setVideoPath(value.getString("post_url"));
                        holder.videoPost.requestFocus();
                        holder.videoPost.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                holder.videoPost.start();
                            }
                        });
                        holder.videoPost.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                holder.videoPost.start();
                            }
                        });
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and the row simply stays blank.
                        holder.videoPost.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                return true;
                            }
                        });
                        break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Finds or makes a MediaStore content Uri for a local video file. It first looks for an
     * existing row whose DATA column equals the file's absolute path and, if found, builds the Uri
     * from its id. Otherwise, on Q and later it inserts a new entry under Movies and copies the
     * bytes in. Before Q it inserts a row that points at the path. For a missing file the result
     * is null.
     */
    Uri getVideoContentUri(Context context, File videoFile) throws IOException {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{filePath}, null);
        Uri uri;
        if (cursor != null && cursor.moveToFirst()) {
            // _ID is the only projected column, so this index is 0.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
        } else {
            if (videoFile.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q on, MediaStore takes no file path: the video is copied into a new entry
                ContentValues values = new ContentValues();
                // ".mp4" is appended to whatever name the file has, so a file named "v1" is listed
                // as "v1.mp4".
                values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName() + ".mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // Try-with-resources closes both streams even when the copy throws, and the
                // IOException then reaches the caller.
                try (InputStream in = new FileInputStream(videoFile); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    FileUtils.copy(in, out);
                }
            } else if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                uri = null;
            }
        }
        cursor.close();
        return uri;
    }

    /**
     * Looks up each child view once when a post row is inflated, so binds only set values and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtPerson,txtDate,txtAuthor;
        ImageButton btnLike,btnComment,btnMore, btnShare;
        ImageView imagePost,imageProfile;
        VideoView videoPost;
        TextView txtLikeCount;

        public ViewHolder(@NonNull View v) {
            super(v);

            txtPerson = v.findViewById(R.id.txt_personName);
            btnLike = v.findViewById(R.id.btnLike);
            btnComment = v.findViewById(R.id.btnComment);

            imagePost = v.findViewById(R.id.image_post);
            imageProfile = v.findViewById(R.id.image_profile);
            txtLikeCount = v.findViewById(R.id.txt_likecount);
            videoPost = v.findViewById(R.id.video_post);
            txtDate = v.findViewById(R.id.txtDate);
            txtAuthor = v.findViewById(R.id.txtAuthor);
            btnMore = v.findViewById(R.id.btnMore);
            btnShare =  v.findViewById(R.id.btnShare);
        }
    }

    /**
     * Holds the banner view of an ad row, which Admob.loadAd fills on each bind.
     */
    public class ViewAdsHolder extends RecyclerView.ViewHolder {
        AdView adView;
        public ViewAdsHolder(@NonNull View v) {
            super(v);
            adView = v.findViewById(R.id.adView);

        }
    }

    /**
     * Returns 2 for "ads" items and the default type otherwise. A malformed item falls through to
     * the default and is bound as a post.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (QuotePost.getJSONObject(position).getString("type").equals("ads")) {
                return 2;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Counts every item, ads included, since ads are entries in the same array.
        return QuotePost.length();
    }

    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Sends post_like with the post id and "1" to like or "0" to unlike. A success reply is only
     * logged. An error shows its message but does not undo the local toggle made by the caller.
     */
    void likePost(String post_id, final int position, String like){

        HashMap<String,Object> hmap
                = new HashMap<>();
        hmap.put("method", "post_like");
        hmap.put("post_id", post_id);
        hmap.put("like", like);

        Webservice.getRequestWithParameter(context, hmap, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                Log.d("TAG",jsonObject.toString());

            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                Log.d("TAG",error.getErrorMessage());
                General.showMessage(context,"Error",error.getErrorMessage());
            }

        });

    }

    /**
     * The login check is repeated so this method also works when called from outside the btnMore
     * handler. The post's owner, whose stored user id equals user_id, sees Delete, Report Abuse
     * and Cancel; everyone else sees Report Abuse and Cancel.
     */
    void showMore(String post_id, final int position,String user_id) {

        if (General.getCurrentUser(context) == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
        else if(General.getUserId(context).equals(user_id)) {
            new CFAlertDialog.Builder(context)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .addButton("Delete", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
                        // Opens a second confirmation sheet; nothing is deleted until the user
                        // answers Yes there.
                        askDelete(post_id,position);
                        dialogInterface.dismiss();
                    })
                    .addButton("Report Abuse", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
                        askReport(post_id,position);
                        dialogInterface.dismiss();
                    })
                    .addButton("Cancel", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> dialogInterface.dismiss())
                    .show();
        }
        else {
            new CFAlertDialog.Builder(context)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .addButton("Report Abuse", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
                        askReport(post_id,position);
                        dialogInterface.dismiss();
                    })
                    .addButton("Cancel", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> dialogInterface.dismiss())
                    .show();
        }
    }

    /**
     * Second step of deletion: only Yes calls deletePost, and Cancel just closes the sheet.
     */
    void askDelete(String post_id,int position){
        new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setMessage("Are sure you want to delete this quote?")
                .addButton("Yes", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
                    deletePost(post_id,position);
                    dialogInterface.dismiss();
                })
                .addButton("Cancel", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * Sends delete_post for the id. The position parameter is carried along but the removal is
     * done by id.
     */
    void deletePost(String post_id,int position){
        HashMap<String,Object> hmap
                = new HashMap<>();
        hmap.put("method", "delete_post");
        hmap.put("post_id", post_id);

        Webservice.getRequestWithParameter(context, hmap, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {

                // Removes the post only after the server replies with success, by its id, since
                // rows may have moved since this one was bound. The list is then fully refreshed.
                removePost(post_id);
                notifyDataSetChanged();
            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                Log.d("TAG",error.getErrorMessage());
                General.showMessage(context,"Error",error.getErrorMessage());
            }

        });
    }

    /**
     * Confirmation for a report; only Yes sends it.
     */
    void askReport(String post_id,int position){
        new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setMessage("Confirm to report this post?")
                .addButton("Yes", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> {
                    reportPost(post_id,position);
                    dialogInterface.dismiss();
                })
                .addButton("Cancel", -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * On success the reported post is also dropped from this feed in the same way as a delete, so
     * the reporter stops seeing it.
     */
    void reportPost(String post_id,int position){
        HashMap<String,Object> hmap
                = new HashMap<>();
        hmap.put("method", "report_abuse");
        hmap.put("post_id", post_id);

        Webservice.getRequestWithParameter(context, hmap, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {

                // Removal is by id, since rows may have moved while the request was pending.
                removePost(post_id);
                notifyDataSetChanged();
            }

            @Override
            public void errorResponse(calmerix.com.quotemaker.classes.Error error) {
                Log.d("TAG",error.getErrorMessage());
                General.showMessage(context,"Error",error.getErrorMessage());
            }

        });
    }

    /**
     * Scans from the start and removes only the first item whose "id" string equals post_id, then
     * stops. An id that is not found leaves the array unchanged. For example, with ids 5, 7 and 9,
     * removing "7" deletes index 1 and leaves 5 and 9. Callers refresh the view themselves.
     */
    private void removePost(String post_id) {
        for (int i = 0; i < QuotePost.length(); i++) {
            if (post_id.equals(QuotePost.optJSONObject(i).optString("id"))) {
                QuotePost.remove(i);
                return;
            }
        }
    }

    /**
     * Lets the host react to a like toggle. It receives the post object after its "liked" flag has
     * been flipped, along with the bind-time position.
     */
    public interface PostListener {
        void onLikeClick(JSONObject post, int position);
    }
}
