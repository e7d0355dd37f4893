package com.dalnoro.learnremit.view.activities;

import com.dalnoro.learnremit.view.mine.PersonalSchoolRollActivity;

/**
 * 个人信息: the student record (name, sex, area, school, grade, class) that the server asks for
 * when a profile is incomplete (status "20", extra commitIs) and that Mine's "学籍" opens. It is
 * the school-roll screen under the name its callers use.
 */
public class PersonalInformationActivity extends PersonalSchoolRollActivity {
}
