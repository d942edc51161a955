/*
 * Shows the account page. onCreateView inflates the layout, keeps references to its sections and
 * opens the login, privacy or pay screen when the matching section is tapped. onResume reads the
 * "my" preferences file and shows the logged-in sections when UID is non-empty. Logout clears UID
 * and vip_type through the shared editor and hides those sections at once. onResume relies on
 * onCreateView having set view, preferences and the layouts first, and the fragment lifecycle runs
 * them in that order.
 */
package Fragment;

import BaziLib.Libs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.mingyisidaobaziapp.LoginActivity;
import com.example.mingyisidaobaziapp.MainActivity;
import com.example.mingyisidaobaziapp.PayActivity;
import com.example.mingyisidaobaziapp.PrivacyActivity;
import com.example.mingyisidaobaziapp.R;

import java.util.Date;

public class MyFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView, so the fragment only works when attached to
     * MainActivity.
     */
    private MainActivity mainActivity;

    private View view;

    private LinearLayout login_layout;

    private LinearLayout logged_in_layout;

    private LinearLayout privacy;

    private LinearLayout log_out_layout;

    private LinearLayout vip_status_layout;

    /**
     * Reader and writer for the same "my" preferences file: only the logout handler uses the
     * writer, and only onResume uses the reader.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor MY_EDITOR;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        MY_EDITOR = mainActivity.getSharedPreferences("my", Context.MODE_PRIVATE).edit();
        preferences = mainActivity.getSharedPreferences("my", Context.MODE_PRIVATE);

        view = inflater.inflate(R.layout.my_fragment, container, false);

        login_layout = view.findViewById(R.id.login);
        logged_in_layout = view.findViewById(R.id.logged_in);
        log_out_layout = view.findViewById(R.id.log_out);
        vip_status_layout = view.findViewById(R.id.vip_status);
        privacy = view.findViewById(R.id.privacy);


        login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, LoginActivity.class);
                startActivity(intent);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        vip_status_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, PayActivity.class);
                startActivity(intent);
            }
        });

        log_out_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank UID is what onResume tests for the logged-out state, and vip_type is
                // cleared along with it. The views are flipped here directly because onResume only
                // runs again when the fragment next resumes.
                Libs.updateMyValue(MY_EDITOR, "UID", "");
                Libs.updateMyValue(MY_EDITOR, "vip_type", "");
                login_layout.setVisibility(View.VISIBLE);
                logged_in_layout.setVisibility(View.GONE);
                log_out_layout.setVisibility(View.GONE);
                vip_status_layout.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the logged-in case is handled. With an empty UID nothing is changed here, so the
        // logged-out look comes from the view's initial state or the logout handler.
        if (!preferences.getString("UID", "").equals("")) {
            TextView logged_in_text = view.findViewById(R.id.logged_in_text);
            logged_in_text.setText(preferences.getString("tel", "") + "，您好！");

            login_layout.setVisibility(View.GONE);
            logged_in_layout.setVisibility(View.VISIBLE);
            log_out_layout.setVisibility(View.VISIBLE);
            vip_status_layout.setVisibility(View.VISIBLE);

            TextView vip_status_text = view.findViewById(R.id.vip_status_text);
            // An empty vip_type means no membership at all. Otherwise vip_expire_date goes through
            // java.sql.Date.valueOf, which expects yyyy-[m]m-[d]d and gives midnight at the start
            // of that day. So on the expiry day itself end.after(now) is already false, and the
            // expired text in the fire colour is shown.
            if (!preferences.getString("vip_type", "").equals("")) {
                Date now = new Date();
                Date end = java.sql.Date.valueOf(preferences.getString("vip_expire_date", ""));
                if (end.after(now)) {
                    vip_status_text.setText("明易会员有效期至: " + preferences.getString("vip_expire_date", ""));
                } else {
                    vip_status_text.setText("明易会员已过期，请及时续费");
                    vip_status_text.setTextColor(getResources().getColor(R.color.fire));
                }
            } else {
                vip_status_text.setText("敬请期待明易会员");
            }
        }
    }
}
