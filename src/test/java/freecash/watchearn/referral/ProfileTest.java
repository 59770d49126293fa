package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ProfileTest extends ScreenTest {
    @Before
    public void openProfile() throws Exception {
        main = signedInMain();
        menu(0, EditProfileFragment.class);
    }

    /** The profile shows the user; a new age and gender reach the server, and saving them again changes nothing. */
    @Test
    public void updatesAgeAndGender() throws Exception {
        String code = profile().getString("wallet_id");
        assertEquals("Profile", text(R.id.mtitle));
        assertEquals("Jane Doe", text(R.id.user_name));
        assertEquals("Referral ID: " + code, text(R.id.user_referralID));
        assertEquals("jane@example.com", text(R.id.userEmail));
        ((EditText) main.findViewById(R.id.userAge)).setText("30");
        ((RadioButton) main.findViewById(R.id.radio_male)).setChecked(true);
        save("Profile Updated Successfully");
        JSONObject profile = profile();
        assertEquals("30 M", profile.getString("user_age") + " " + profile.getString("user_gender"));
        save("No Changes to Update");
    }

    /** Saving needs an age and a gender; the two gender buttons exclude each other. */
    @Test
    public void checksTheFields() throws Exception {
        save("Enter Age");
        ((EditText) main.findViewById(R.id.userAge)).setText("30");
        save("Select Gender");
        ((RadioButton) main.findViewById(R.id.radio_male)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.radio_female)).setChecked(true);
        assertFalse(((RadioButton) main.findViewById(R.id.radio_male)).isChecked());
    }

    private void save(String message) throws Exception {
        main.findViewById(R.id.btnSave).performClick();
        see(main, message);
    }
}
