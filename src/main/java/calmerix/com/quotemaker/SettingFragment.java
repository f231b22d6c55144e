/*
 * Settings screen whose cards each open another screen or action: edit profile, submit a quote,
 * your own quotes, the store, a feedback email, the signed-in user's profile, and logout behind a
 * confirmation dialog. onCreateView wires a click listener on every card. newInstance and onCreate
 * pass two optional strings through the fragment's arguments bundle.
 */
package calmerix.com.quotemaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import calmerix.com.quotemaker.classes.General;
import calmerix.com.quotemaker.profile.EditProfileActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public SettingFragment() {
        // Required empty public constructor
    }


    /**
     * Factory that stores both strings in the arguments bundle for onCreate to read back.
     * Arguments are kept when the system re-creates the fragment.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the no-argument constructor, and
        // both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Each navigation card starts its screen as a new activity from the host activity.
        CardView editProfile = view.findViewById(R.id.cardEditProfile);
        editProfile.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            startActivity(intent);

        });

        CardView cardSubmit = view.findViewById(R.id.cardSubmitQuote);
        cardSubmit.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AddQuoteActivity.class);
            startActivity(intent);
        });

        CardView cardYourQuote = view.findViewById(R.id.cardYourQuote);
        cardYourQuote.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), YourQuoteActivity.class);
            startActivity(intent);
        });

        CardView cardStore = view.findViewById(R.id.cardStore);
        cardStore.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), StoreActivity.class);
            startActivity(intent);
        });

        CardView cardHelp = view.findViewById(R.id.cardHelp);
        cardHelp.setOnClickListener(v -> {

            // ACTION_SEND with type message/rfc822 is offered to apps that handle email messages,
            // with the recipient and subject prefilled. The chooser lets the user pick one of
            // those apps.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@feedback.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Quote Book - Feedback");

            // If startActivity throws ActivityNotFoundException, a toast is shown instead.
            try {
                startActivity(Intent.createChooser(emailIntent, "Done!"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getContext(), "No Email client found!!", Toast.LENGTH_SHORT).show();
            }
        });

        CardView cardProfile = view.findViewById(R.id.cardProfile);
        cardProfile.setOnClickListener(v -> {
            try {
                // Opens ProfileActivity for the signed-in user by passing its id under user_id,
                // the key ProfileActivity reads. Any exception here, such as a missing id, is
                // caught and nothing opens.
                JSONObject user = General.getCurrentUser(getContext());
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("user_id", user.getString("id"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        CardView cardLogout = view.findViewById(R.id.cardLogout);
        cardLogout.setOnClickListener(v -> {


            try {
                // The dialog's positive button is labeled Cancel and only closes it. The negative
                // button, labeled Logout, calls General.logout with true.
                new AlertDialog.Builder(getContext())
                        .setMessage("Confirm to logout?")
                        .setPositiveButton("Cancel", (dialog1, which) -> {
                        })
                        .setNegativeButton("Logout", (dialog1, which) -> {

                                    General.logout(getContext(), true);
                                }
                        )
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return view;
    }
}
