/*
 * Search dialog pinned to the top of the screen at full width, with no show or dismiss animation.
 * Its views come from dialog_search through AnimatedDialog.onCreate, which calls initViews after
 * setting the layout. Each text change either empties the result list or asks LockInfoPresenter to
 * search for the typed text, and the results replace the LockAppListAdapter contents.
 */
package com.quamevo.applockone.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.quamevo.applockone.R;
import com.quamevo.applockone.adapter.LockAppListAdapter;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.mvp.contract.LockInfoContract;
import com.quamevo.applockone.mvp.presenter.LockInfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends AnimatedDialog implements LockInfoContract.LockInfoCallback{
    private ListView resultList;
    private EditText searchEdit;

    private LockAppListAdapter adapter;
    private LockInfoPresenter searcher;

    private Context ownerContext;
    public SearchDialog(Context context) {
        super(context);
        ownerContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window to the top edge; the base class sets its width later, on attach.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
    }

    @Override
    protected float getWidthRatio() {
        // A ratio of 1 makes the window as wide as the screen, for example 1080 pixels on a
        // 1080-pixel display.
        return 1f;
    }

    @Override
    protected AnimatorSet createShowAnimator() {
        // Null means AnimatedDialog starts no show animation.
        return null;
    }

    @Override
    protected AnimatorSet createDismissAnimator() {
        // Null means dismiss closes the dialog at once through dismissNow.
        return null;
    }

    @Override
    protected void initViews() {
        // The presenter gets this dialog as its LockInfoCallback, plus the context passed in.
        searcher = new LockInfoPresenter(this,ownerContext);
        resultList = (ListView) findViewById(R.id.recycler_view);
        searchEdit = (EditText) findViewById(R.id.edit_search);

        adapter = new LockAppListAdapter(ownerContext);
        resultList.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the list rather than searching for an empty string, so
                // deleting the query removes every result.
                if (s.length() == 0) {
                    adapter.setLockInfos(new ArrayList<CommLockInfo>());
                } else {
                    // Results arrive through this callback, not the dialog's own onSearchResult.
                    searcher.searchLockInfo(s.toString(), new LockInfoPresenter.SearchCallback() {
                        @Override
                        public void onSearchResult(List<CommLockInfo> infos) {
                            adapter.setLockInfos(infos);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_search;
    }

    @Override
    public void onSearchResult(List<CommLockInfo> infos) {

    }


}
