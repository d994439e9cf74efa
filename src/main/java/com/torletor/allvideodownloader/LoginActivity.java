/*
 * Entry screen. If the preference "value" holds "true", it restores the saved cookie, csrf token,
 * user id and session id into InstaProcess and goes straight to UserList. Otherwise it shows a
 * title in the billabong.ttf asset font and two buttons, both of which open LoginWithFB.
 */
package com.torletor.allvideodownloader;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class LoginActivity extends AppCompatActivity {
    TextView txtLogin, txtLoginFb;

    String loginValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);



        loginValue = Helper.getStringPreference(this, "value");

        initView();
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "billabong.ttf");
        TextView title_txt = findViewById(R.id.title_txt);
        title_txt.setTypeface(custom_font);

        // Only the exact string "true" skips this screen. The session values are put into
        // InstaProcess before UserList is started.
        if (loginValue.equals("true")){

             InstaProcess.setCookies(Helper.getStringPreference(this,"cooki"));
             InstaProcess.setCsrf(Helper.getStringPreference(this,"csrf"),null);
             InstaProcess.setDs_user_id(Helper.getStringPreference(this,"userid"));
             InstaProcess.setSessionId(Helper.getStringPreference(this,"sessionid"));

             Intent intent=new Intent(this, UserList.class);
             // Finishing first removes this screen from the back stack, so back from UserList does
             // not return here. The start still happens, since finish only takes effect after
             // onCreate returns.
             finish();
             startActivity(intent);
             overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
         }
    }


    private void initView() {
        txtLogin = findViewById(R.id.txt_login);
        txtLoginFb = findViewById(R.id.txt_login_fb);


        // Both buttons open the same web login and close this screen.
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(LoginActivity.this,LoginWithFB.class));
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                finish();
            }
        });

        txtLoginFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(LoginActivity.this,LoginWithFB.class));
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
