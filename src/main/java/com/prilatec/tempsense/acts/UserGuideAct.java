/*
 * Shows the user guide layout with its toolbar as the action bar, makes the toolbar's own title
 * view visible with the guide's name, and closes the screen with RESULT_CANCELED and no data when
 * the navigation button is tapped.
 */
package com.prilatec.tempsense.acts;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.utils.IntentUtils;

/**
 * 使用说明界面: the guide text that About opens, under the toolbar, whose navigation button goes back.
 */
public class UserGuideAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleToolbar = (TextView) findViewById(R.id.title_toolbar);
        titleToolbar.setVisibility(View.VISIBLE);
        titleToolbar.setText(R.string.user_guide);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes through IntentUtils.out, so the opening screen's onActivityResult sees
                // RESULT_CANCELED and a null Intent.
                IntentUtils.out(UserGuideAct.this, RESULT_CANCELED, null);
            }
        });
    }
}
