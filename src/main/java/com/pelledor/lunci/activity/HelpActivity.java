/*
 * Hosts the help center. A group list fragment fills the container, and picking a group stacks an
 * operation fragment on top of it through the back stack. The title bar's back icon pops that
 * entry or closes the screen, and a back stack listener restores the help title whenever the stack
 * empties again.
 */
package com.pelledor.lunci.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.view.customView.MyTitleBar;
import com.pelledor.lunci.view.fragment.HelpGroupFragment;
import com.pelledor.lunci.view.fragment.HelpOperationFragment;

/**
 * 帮助中心开启页面
 */
public class HelpActivity extends BaseActivity {
    private MyTitleBar vTitleBar;
    private FrameLayout vContainer;

    /**
     * Support fragment manager set in initFields; initViews uses it, so initFields must run first.
     */
    private FragmentManager mFragmentManager;

    public static void launch(Context context) {
        Intent _intent = new Intent(context, HelpActivity.class);
        context.startActivity(_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initFields();
        initViews();
    }

    @Override
    public void initFields() {
        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initViews() {
        vTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        vTitleBar.setOnNavIconClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // One entry means an operation page is showing over the list, and popping returns
                // to the list. Any other count, including zero, closes the screen.
                if(mFragmentManager.getBackStackEntryCount() == 1) {
                    mFragmentManager.popBackStack();
                } else
                    finish();
            }
        });

        vContainer = (FrameLayout) findViewById(R.id.container);
        // A recreated screen gets its list back from the saved state; that one is used, not a second.
        HelpGroupFragment _restored = (HelpGroupFragment) mFragmentManager.findFragmentByTag("group");
        final HelpGroupFragment _helpGroupFragment = _restored != null ? _restored : new HelpGroupFragment();

        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only when the stack is empty again is the title reset to the help title.
                if(mFragmentManager.getBackStackEntryCount() == 0){
                    vTitleBar.setTitle(getString(R.string.help_title));
                }
            }
        });

        // The listener is attached whether the fragment was just created or restored.
        _helpGroupFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpOperationFragment _operationFragment = new HelpOperationFragment();
                // The clicked row's position indexes Configs.HELP_GROUPS, so the list's order must
                // match that collection.
                _operationFragment.setArguments(Configs.HELP_GROUPS.get(position));

                // add rather than replace keeps the list underneath, and addToBackStack lets
                // popBackStack remove just this page.
                mFragmentManager.beginTransaction()
                        .add(R.id.container, _operationFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        if (_restored == null) {
            // The "group" tag is what findFragmentByTag looks up after recreation.
            mFragmentManager.beginTransaction().add(R.id.container, _helpGroupFragment, "group").commit();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Public, so other code can retitle the bar; the back stack listener resets it once the stack
     * empties.
     */
    public void setTitle(String title){
        vTitleBar.setTitle(title);
    }
}
