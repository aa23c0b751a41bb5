/*
 * Reuses the forgotten-password layout as a prompt that suggests changing a password still set to
 * its initial value, and hides the layout's two-step and top-up sections. The relabelled next
 * button opens ModifyPswActivity. The skip view, the only other view wired to this listener, opens
 * MainHomeFace. Both paths call finish, so this prompt does not stay on the back stack.
 */
package com.allaria.mpos.homeface;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.ui.activity.ModifyPswActivity;

public class ChangePass extends BaseActivity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_layout);
        // Registers this activity in the shared static ActivityList, so code that walks that list
        // can reach and close it.
        ActivityList.activityList.add(this);

        TextView title=(TextView) findViewById(R.id.register_title);
        TextView content=(TextView) findViewById(R.id.forget_password_content);
        LinearLayout two = (LinearLayout)findViewById(R.id.two_step_create_and_topup);
        ImageView topup = (ImageView)findViewById(R.id.top_up);
        // These sections serve other flows that share this layout, so they are hidden for this
        // prompt.
        two.setVisibility(View.GONE);
        topup.setVisibility(View.GONE);
        content.setText("密码为初始密码，安全度太低");
        title.setText("建议修改密码");
        content.setTextColor(Color.parseColor("#5D9CEC"));
        TextView my=(TextView) findViewById(R.id.register_next);
        TextView skip=(TextView) findViewById(R.id.skipPass);
        my.setText("修改");
        my.setOnClickListener(this);
        skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only two views use this listener, so the else branch covers exactly the skip view.
        if(v.getId()==R.id.register_next)
        {
            goNext(ModifyPswActivity.class, true);
            finish();
        }
        else
        {
            goNext(MainHomeFace.class, true);
            finish();
        }
    }

}
