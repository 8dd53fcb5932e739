/*
 * Routes on the nps_survey_url_key extra: an empty or missing URL starts NpsInviteActivity and any
 * other value starts NpsWebActivity. All the original extras are copied over, and the activity
 * then finishes, so it leaves no screen of its own.
 */
package com.hihonor.nps.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.nps.ui.h5.NpsWebActivity;
import com.hihonor.nps.ui.json.NpsInviteActivity;

/**
 * Opens a survey by its kind: a survey page in the web screen, a survey of questions in its
 * invite screen.
 */
public class HelpCenterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String surveyUrl = intent.getStringExtra("nps_survey_url_key");
        Intent survey = new Intent(this, TextUtils.isEmpty(surveyUrl) ? NpsInviteActivity.class : NpsWebActivity.class);
        survey.putExtras(intent);
        startActivity(survey);
        finish();
    }
}
