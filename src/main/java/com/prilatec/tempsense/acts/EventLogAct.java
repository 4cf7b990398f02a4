/*
 * Shows the event log of one member and keeps an empty-list hint and a list footer in step with
 * it. onCreate reads MemberInfo from the launch extras, loads that member's header entries from
 * mDB into an EventLogAdapter, and checks the first filter radio button. A tap on an item, or on
 * the toolbar add icon, opens EventAddAct with a Bundle. onActivityResult then adds or removes one
 * entry in the adapter, depending on the result code. onCheckedChanged turns the checked radio
 * button into a type code for the adapter's filter.
 */
package com.prilatec.tempsense.acts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.prilatec.tempsense.R;
import com.prilatec.tempsense.adapter.EventLogAdapter;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.bean.EventLogInfo;
import com.prilatec.tempsense.bean.IdentifyID;
import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.utils.IntentUtils;

import java.util.List;

/**
 *  事件记录界面
 */
public class EventLogAct extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    @BindView(R.id.event_add_lv)
    ListView eventAddLv;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.title_toolbar)
    TextView titleToolBar;
    @BindView(R.id.operate_toolbar_iv)
    ImageView operateToolBar;
    @BindView(R.id.hint_event_add_lv)
    TextView hintEventAddLv;
    @BindView(R.id.event_log_rg)
    RadioGroup eventLogRg;
    private EventLogAdapter eventLogAdapter;
    private Unbinder bind;
    /**
     * Stays "" when the screen is opened without extras, and that value is what getEventLogList
     * receives.
     */
    private String header = "";
    /**
     * The launch extras, kept so onItemClick can send the same MemberInfo on to EventAddAct.
     */
    private Bundle bundle;
    /**
     * Shown only while the list has entries; its visibility always flips opposite to
     * hintEventAddLv.
     */
    private View footer;
    /**
     * -1, 0 or 1 for the first, second or third radio button; keeps its previous value if an
     * unknown id arrives.
     */
    private int typeEventLog;
    /**
     * Null when there are no extras; forwarded unchanged when adding a new entry.
     */
    private MemberInfo memberInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_log);
        bind = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        titleToolBar.setVisibility(View.VISIBLE);
        titleToolBar.setText(R.string.title_event_log);
        operateToolBar.setVisibility(View.VISIBLE);
        operateToolBar.setImageResource(R.mipmap.ic_add_normal);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.out(EventLogAct.this, RESULT_CANCELED, null);
            }
        });
        ((RadioButton) eventLogRg.getChildAt(0)).setChecked(true);
        // The listener is registered only after the first button is checked, so that default check
        // never reaches onCheckedChanged while eventLogAdapter is still null.
        eventLogRg.setOnCheckedChangeListener(this);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            memberInfo = (MemberInfo) bundle.getSerializable("MemberInfo");
            assert memberInfo != null;
            header = memberInfo.getHeader();
        }

        // The footer is added before setAdapter, an order that older ListView versions require.
        footer = View.inflate(this, R.layout.footer_event_log_item_view, null);
        eventAddLv.addFooterView(footer);
        List<EventLogInfo> eventLogList = mDB.getEventLogList(header);
        // With no entries the hint replaces the footer, but the adapter is still built around the
        // empty list so later additions have somewhere to go.
        if (eventLogList.size() == 0) {
            hintEventAddLv.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
        }

        eventLogAdapter = new EventLogAdapter(eventLogList, this);

        eventAddLv.setAdapter(eventLogAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode rather than requestCode; the child screen signals add or delete
        // this way, and both cases read the entry from the "EventLogInfo" extra. Any other code is
        // ignored.
        switch (resultCode) {
            case IdentifyID.ID_EVENT_LOG_ADD_ACT:
                EventLogInfo eventLogInfo = (EventLogInfo) data.getSerializableExtra("EventLogInfo");
                // The first entry added to an empty list brings the footer back and hides the
                // hint.
                if (hintEventAddLv.getVisibility() == View.VISIBLE) {
                    hintEventAddLv.setVisibility(View.GONE);
                    footer.setVisibility(View.VISIBLE);
                }
                eventLogAdapter.addEventLogInfo(eventLogInfo);
                break;
            case IdentifyID.ID_EVENT_LOG_DEL_ACT:
                EventLogInfo eventLogInfoDel = (EventLogInfo) data.getSerializableExtra("EventLogInfo");
                // The count is checked before the removal, so a count of 1 means the list will be
                // empty once this entry goes.
                if (eventLogAdapter.getCount() == 1) {
                    footer.setVisibility(View.GONE);
                    hintEventAddLv.setVisibility(View.VISIBLE);
                }
                eventLogAdapter.delEventLogInfo(eventLogInfoDel);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnItemClick(R.id.event_add_lv)
    public void onItemClick(int position) {
        // The footer sits one past the last item, so its position equals getCount and footer taps
        // are ignored. For example, with 3 entries, positions 0–2 open an item and position 3 does
        // nothing.
        if (position != eventLogAdapter.getCount()) {
            EventLogInfo eventLogInfo = (EventLogInfo) eventLogAdapter.getItem(position);
            // Reuses the extras Bundle, so MemberInfo travels along with the chosen EventLogInfo;
            // a screen opened without extras starts a new one.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("EventLogInfo", eventLogInfo);
            IntentUtils.in(this, EventAddAct.class, bundle);
        }
    }

    @OnClick(R.id.operate_toolbar_iv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.operate_toolbar_iv:
                // A fresh Bundle holding only MemberInfo, so unlike item taps no EventLogInfo goes
                // along.
                Bundle b = new Bundle();
                b.putSerializable("MemberInfo", memberInfo);
                IntentUtils.in(this, EventAddAct.class, b);
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Buttons are matched by their child index, not by resource id. For example, checking the
        // third child gives type 1.
        if (eventLogRg.getChildAt(0).getId() == checkedId) {
            typeEventLog = -1;
        } else if (eventLogRg.getChildAt(1).getId() == checkedId) {
            typeEventLog = 0;
        } else if (eventLogRg.getChildAt(2).getId() == checkedId){
            typeEventLog = 1;
        }
        eventLogAdapter.selectByType(typeEventLog);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls the bound view fields and detaches their
        // listeners.
        bind.unbind();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is consumed by returning true, but only Back leaves the screen, with
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            IntentUtils.out(this, RESULT_CANCELED, null);
        }
        return true;
    }
}
