/*
 * Reads the post id from the JSON passed in the "data" extra, then loads that post's comments and
 * shows them in a list. Sending a comment posts an "add_comment" request and, on success, clears
 * the field and reloads the whole list with "get_comments". The adapter has no data of its own: it
 * reads the activity's comments field, so a load only has to replace that field and notify the
 * adapter. postId must be set before any request, because both requests send it.
 */
package calmerix.com.quotemaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import calmerix.com.quotemaker.classes.Error;
import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.classes.Webservice;
import calmerix.com.quotemaker.classes.WebserviceListener;

/**
 * The comments of the post passed as JSON in "data", and a field to add one.
 */
public class CommentActivity extends ToolbarActivity {
    String postId;
    /**
     * Starts empty so the adapter shows zero rows until the first load finishes.
     */
    JSONArray comments = new JSONArray();
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_comment, "Comments");
        try {
            // If the JSON has no "id", the exception is only printed and postId stays null, which
            // is then what both requests send.
            postId = new JSONObject(getIntent().getStringExtra("data")).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Set before the first load so that loadComments can always notify this adapter.
        recyclerView.setAdapter(new CommentAdapter());
        EditText txtComment = findViewById(R.id.txtNewComment);
        findViewById(R.id.btnSend).setOnClickListener(view -> send(txtComment));
        loadComments();
    }

    void loadComments() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "get_comments");
        params.put("post_id", postId);
        // Errors are ignored, so a failed load leaves the current list on screen.
        Webservice.getRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                try {
                    // Replaces the whole list; no paging or merging of comments is done.
                    comments = jsonObject.getJSONArray("data");
                    // A full refresh is needed because the row count can change with every load.
                    recyclerView.getAdapter().notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorResponse(Error error) {
            }
        });
    }

    void send(EditText txtComment) {
        String comment = txtComment.getText().toString().trim();
        // The trimmed text is what gets sent, so a comment made only of spaces is refused here.
        if (comment.isEmpty()) {
            General.showMessage(this, "Require", "Please write a comment");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "add_comment");
        params.put("post_id", postId);
        params.put("comment", comment);
        Webservice.getRequestWithParameter(this, params, new WebserviceListener() {
            @Override
            public void getResponse(JSONObject jsonObject) {
                // The field is cleared only on success, so the text survives a failed send and can
                // be sent again.
                txtComment.setText("");
                // The list is reloaded instead of the new comment being added locally, so it
                // appears as the server stored it, with its name and date.
                loadComments();
            }

            @Override
            public void errorResponse(Error error) {
                General.showMessage(CommentActivity.this, "Error", error.getErrorMessage());
            }
        });
    }

    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject comment = comments.optJSONObject(position);
            holder.txtName.setText(comment.optString("name"));
            holder.txtComment.setText(comment.optString("comment"));
            // An unparsable "created" value shows as an empty date, because getTimeAgo returns ""
            // for it.
            holder.txtDate.setText(General.getTimeAgo(comment.optString("created")));
        }

        @Override
        public int getItemCount() {
            return comments.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtComment, txtDate;

            ViewHolder(@NonNull View v) {
                super(v);
                txtName = v.findViewById(R.id.txtName);
                txtComment = v.findViewById(R.id.txtComment);
                txtDate = v.findViewById(R.id.txtDate);
            }
        }
    }
}
