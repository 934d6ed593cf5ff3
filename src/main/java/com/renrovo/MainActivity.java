/*
 * Collects a registration form, checks the required fields and sends every value as a query
 * parameter in a single HTTP GET made off the UI thread. The submit handler validates in a fixed
 * order, builds the URL through encodeParam and starts a LoadTask. LoadTask reads the first line
 * of the reply in the background, then on the UI thread parses it as JSON. It shows the "msg" text
 * in a dialog that closes the screen, or shows a failure toast.
 */
package com.renrovo;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The views are looked up once and declared final so the anonymous click listener below
        // can capture them.
        final EditText txtFirstname = (EditText) findViewById(R.id.txtFirstName);
        final EditText txtLastName = (EditText) findViewById(R.id.txtLastName);
        final EditText txtEmailAddress = (EditText) findViewById(R.id.txtEmailAddress);
        final EditText txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        final EditText txtCell = (EditText) findViewById(R.id.txtCell);
        final EditText txtChurch = (EditText) findViewById(R.id.txtChurch);
        final EditText txtGroupChurch = (EditText) findViewById(R.id.txtGroupChurch);
        final EditText txtAddress = (EditText) findViewById(R.id.txtAddress);
        final EditText txtInvited = (EditText) findViewById(R.id.txtInvited);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = txtFirstname.getText().toString().trim();
                String lastName = txtLastName.getText().toString().trim();
                // Spaces are stripped entirely from email and phone, so "082 555 1234" becomes
                // "0825551234".
                String emailAddress = txtEmailAddress.getText().toString().trim().replace(" ", "");
                String phoneNumber = txtPhoneNumber.getText().toString().trim().replace(" ", "");
                String address = txtAddress.getText().toString().trim();
                String church = txtChurch.getText().toString().trim();
                String groupChurch = txtGroupChurch.getText().toString().trim();
                String cell = txtCell.getText().toString().trim();
                // Inner spaces become hyphens rather than being removed, so "Jane Doe" is sent as
                // "Jane-Doe".
                String invited = txtInvited.getText().toString().trim().replace(" ", "-");
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // The checked button's own label supplies the "member" parameter.
                RadioButton radioButton = (RadioButton) findViewById(selectedId);

                // Cell gets the same space stripping as phone, but only after trimming.
                cell = cell.replace(" ", "");


                // The chain stops at the first failing field, so one tap marks at most one error.
                // Cell, church, group church and invited are never checked and may be sent empty.
                if(firstName.isEmpty()){

                    txtFirstname.setError("Firstname please");

                } else if(lastName.isEmpty()) {

                    txtLastName.setError("Lastname please");

                } else if(emailAddress.isEmpty()) {

                    txtEmailAddress.setError("Email address please");

                } else if(!ValidationHelper.validateEmail(txtEmailAddress.getText().toString().trim())) {

                    txtEmailAddress.setError("Proper email address please");

                } else if(phoneNumber.isEmpty()) {

                    txtPhoneNumber.setError("Phonenumber please");
                }else if (address.isEmpty()){

                    txtAddress.setError("Address please");
                }else{

                    // Every value goes through encodeParam so spaces, '&' and '=' cannot break the
                    // query string. For example, "Main St & 5th" becomes "Main+St+%265th".
                    String url = "http://registration.example/TotalExperience/webservice.php?" +
                            "firstname=" + encodeParam(firstName) + "&" +
                            "lastname=" + encodeParam(lastName) + "&" +
                            "email=" + encodeParam(emailAddress) + "&" +
                            "phonenumber=" + encodeParam(phoneNumber) + "&" +
                            "cell=" + encodeParam(cell) + "&" +
                            "church=" + encodeParam(church) + "&" +
                            "groupchurch=" + encodeParam(groupChurch) + "&" +
                            "address=" + encodeParam(address) + "&" +
                            "invited=" + encodeParam(invited) + "&" +
                            "member=" + encodeParam(radioButton.getText().toString());

                    // A new task is created per tap because an AsyncTask instance can run only
                    // once.
                    new LoadTask().execute(url);
                }

                //end onClick
            }
        });

        //end onCreate
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is only
     * rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Being an inner class gives the task access to MainActivity.this, which it needs for the
     * dialog, the toast and finish().
     */
    class LoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays null if building the URI, the request or the read fails, because the catch
            // below swallows the exception.
            String result = null;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpGet request = new HttpGet();
                request.setURI(new URI(params[0]));
                HttpResponse response = httpclient.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // Only the first line of the body is read, so the reply must be one line of JSON
                // to parse later.
                result = in.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after both success and failure because no exception escapes the try.
            httpclient.getConnectionManager().shutdown();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String requestResult = null;

            if(result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when "msg" is missing, which leaves
                    // requestResult null and leads to the toast.
                    requestResult = jsonObject.getString("msg");
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(requestResult)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closing the activity after the message is acknowledged means
                                    // the filled form is not reused.
                                    finish();
                                }
                            })
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // One check covers three failures: no response, unparseable JSON and a missing "msg".
            if(requestResult == null) {
                Toast.makeText(MainActivity.this, "Registration failed", Toast.LENGTH_LONG).show();
            }
            // String.valueOf lets a null response be logged as the text "null" instead of
            // throwing.
            Log.e("TAG", String.valueOf(result));

            //end onPostExecute
        }

        //end LoadTask
    }

//end MainActivity
}
