/*
 * Shows a menu screen of tappable entries under a toolbar. Each tap opens a web page inside
 * WebViewActivity. The page address is the base value stored under the "URL" key, plus the fixed
 * path "/mx/run/#!/", plus a route that differs per entry. A screen title goes along with the
 * address. One click handler serves every entry: onCreate registers this activity as the listener
 * on each view, and onClick switches on the tapped view's id to pick the route and title. The
 * toolbar's up arrow and the gzt entry are the two ways to close this screen.
 */
package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.util.BaseUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements View.OnClickListener so a single onClick method handles every menu entry. To add an
 * entry, register its view in onCreate and add a matching case in onClick; skipping either step
 * leaves the tap doing nothing.
 */
public class QGNActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Runs before onCreate in the activity lifecycle. So the Calligraphy wrapper is already in
     * place when setContentView inflates the layout, and the inflated text views get its font
     * handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must contain a view with id toolbar. setSupportActionBar needs it so that
        // getSupportActionBar on the next line has an action bar to return.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qgn);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar. Tapping it arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every id below must exist in activity_qgn. findViewById returns null for an id missing
        // from the layout, and calling setOnClickListener on that null throws during onCreate.
        // Each view gets this activity as its listener, so every tap is routed into onClick's
        // switch.
        this.findViewById(R.id.gzt).setOnClickListener(this);
        this.findViewById(R.id.ksldjl).setOnClickListener(this);
        this.findViewById(R.id.jsb).setOnClickListener(this);
        this.findViewById(R.id.nbgg).setOnClickListener(this);
        this.findViewById(R.id.rcrw).setOnClickListener(this);
        this.findViewById(R.id.khlb).setOnClickListener(this);
        this.findViewById(R.id.xsfy).setOnClickListener(this);
        this.findViewById(R.id.khgh).setOnClickListener(this);
        this.findViewById(R.id.lxrlb).setOnClickListener(this);
        this.findViewById(R.id.jnr).setOnClickListener(this);
        this.findViewById(R.id.xsjh).setOnClickListener(this);
        this.findViewById(R.id.bjd).setOnClickListener(this);
        this.findViewById(R.id.xxxq).setOnClickListener(this);
        this.findViewById(R.id.jjfa).setOnClickListener(this);
        this.findViewById(R.id.jzds).setOnClickListener(this);
        this.findViewById(R.id.xsld).setOnClickListener(this);
        this.findViewById(R.id.htdd).setOnClickListener(this);
        this.findViewById(R.id.jfjh).setOnClickListener(this);
        this.findViewById(R.id.jfjl).setOnClickListener(this);
        this.findViewById(R.id.fhd).setOnClickListener(this);
        this.findViewById(R.id.hkjh).setOnClickListener(this);
        this.findViewById(R.id.hkjl).setOnClickListener(this);
        this.findViewById(R.id.kpjl).setOnClickListener(this);
        this.findViewById(R.id.thd).setOnClickListener(this);
        this.findViewById(R.id.thmx).setOnClickListener(this);
        this.findViewById(R.id.tkjl).setOnClickListener(this);
        this.findViewById(R.id.xmlb).setOnClickListener(this);
        this.findViewById(R.id.spb).setOnClickListener(this);
        this.findViewById(R.id.cpgl).setOnClickListener(this);
        this.findViewById(R.id.kfjl).setOnClickListener(this);
        this.findViewById(R.id.tscl).setOnClickListener(this);
        this.findViewById(R.id.schd).setOnClickListener(this);
        this.findViewById(R.id.ggfb).setOnClickListener(this);
        this.findViewById(R.id.yspgl).setOnClickListener(this);
        this.findViewById(R.id.ysply).setOnClickListener(this);
        this.findViewById(R.id.lpgl).setOnClickListener(this);
        this.findViewById(R.id.lply).setOnClickListener(this);
        this.findViewById(R.id.cgd).setOnClickListener(this);
        this.findViewById(R.id.cgmx).setOnClickListener(this);
        this.findViewById(R.id.fkjh).setOnClickListener(this);
        this.findViewById(R.id.fkjl).setOnClickListener(this);
        this.findViewById(R.id.fkfp).setOnClickListener(this);
        this.findViewById(R.id.xsmb).setOnClickListener(this);
        this.findViewById(R.id.tjtb).setOnClickListener(this);
        this.findViewById(R.id.zsk).setOnClickListener(this);
        this.findViewById(R.id.grsz).setOnClickListener(this);
        // Last registration. Any view in the layout that is not registered above never reaches
        // onClick, even if onClick has a case for its id.
        this.findViewById(R.id.gy).setOnClickListener(this);
    }
    /**
     * Handles toolbar and menu item selections. The up arrow calls finish(), so it returns to
     * whatever screen is below on the back stack. It does not navigate to a declared parent
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Holds the result for a single return at the end. True tells the framework the item was
        // consumed.
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                // Any other item is left to the superclass, which decides whether it was handled.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Builds one explicit Intent aimed at WebViewActivity. Each case then adds two extras:
     * "imgurl" holds the full page address and "title" holds the screen title. WebViewActivity has
     * to read these same key names. Each address is built at click time from
     * BaseUtils.getLocalProperty with the application context, rather than from a value stored in
     * a field.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(QGNActivity.this,WebViewActivity.class);
        // Switching on resource ids works because R.id fields are compile-time constants in an
        // application module. In a library module they would not be final, and this switch would
        // not compile.
        switch (v.getId()) {
            // Closes this screen instead of opening a page, the same way the toolbar up arrow
            // does. The Intent built above is not started on this path.
            case R.id.gzt:
                finish();
                break;
            case R.id.ksldjl:
                // Example of how the address is composed: if the stored base is B, the extra
                // becomes B + "/mx/run/#!/c=list&a=telnote". Everything after "#" is a fragment.
                // Browsers do not send fragments in the HTTP request, so every entry requests the
                // same server path and differs only in the fragment. If the "URL" property has no
                // value, the address is whatever that lookup returns joined to the fixed suffix.
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=telnote");
                intent.putExtra("title","快速来电记录");
                startActivity(intent);
                break;
            // The cases from here to fkfp follow one pattern: route "c=list&a=<name>", with only
            // the name and the title changing between entries.
            case R.id.jsb:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=postit");
                intent.putExtra("title","记事本");
                startActivity(intent);
                break;
            case R.id.nbgg:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=bulletin");
                intent.putExtra("title","内部公告");
                startActivity(intent);
                break;
            case R.id.rcrw:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=action");
                intent.putExtra("title","日程/任务/行动");
                startActivity(intent);
                break;
            case R.id.khlb:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=customer");
                intent.putExtra("title","客户列表");
                startActivity(intent);
                break;
            case R.id.xsfy:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=costdetail");
                intent.putExtra("title","销售费用");
                startActivity(intent);
                break;
            case R.id.khgh:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=cu_care");
                intent.putExtra("title","客户关怀");
                startActivity(intent);
                break;
            case R.id.lxrlb:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=contact");
                intent.putExtra("title","联系人列表");
                startActivity(intent);
                break;
            case R.id.jnr:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=memday");
                intent.putExtra("title","纪念日");
                startActivity(intent);
                break;
            case R.id.xsjh:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=opport");
                intent.putExtra("title","销售机会列表");
                startActivity(intent);
                break;
            case R.id.bjd:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=price");
                intent.putExtra("title","报价单/历史报价");
                startActivity(intent);
                break;
            case R.id.xxxq:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=demand");
                intent.putExtra("title","详细需求");
                startActivity(intent);
                break;
            case R.id.jjfa:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=solution");
                intent.putExtra("title","解决方案");
                startActivity(intent);
                break;
            case R.id.jzds:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=opponent");
                intent.putExtra("title","竞争对手");
                startActivity(intent);
                break;
            // This entry breaks the list pattern. Its route uses c=view with a=filler, so the page
            // it opens is a view route rather than a list route.
            case R.id.xsld:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=view&a=filler");
                intent.putExtra("title","销售漏斗");
                startActivity(intent);
                break;
            case R.id.htdd:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=contract");
                intent.putExtra("title","合同/订单");
                startActivity(intent);
                break;
            case R.id.jfjh:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=goods");
                intent.putExtra("title","交付计划/订单明细");
                startActivity(intent);
                break;
            case R.id.jfjl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=deli_note");
                intent.putExtra("title","交付记录/发货明细");
                startActivity(intent);
                break;
            case R.id.fhd:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=sendgoods");
                intent.putExtra("title","发货单");
                startActivity(intent);
                break;
            case R.id.hkjh:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=gathering");
                intent.putExtra("title","回款计划");
                startActivity(intent);
                break;
            // This route name must stay exactly as written. The tkjl case below uses a different
            // route that differs from this one by only a trailing letter, so editing either name
            // changes which page opens.
            case R.id.hkjl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=gathering_note");
                intent.putExtra("title","回款记录");
                startActivity(intent);
                break;
            case R.id.kpjl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=bill");
                intent.putExtra("title","开票记录");
                startActivity(intent);
                break;
            case R.id.thd:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=libreturn");
                intent.putExtra("title","退货单");
                startActivity(intent);
                break;
            case R.id.thmx:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=rtnitem");
                intent.putExtra("title","退货明细");
                startActivity(intent);
                break;
            // A separate route from the hkjl case, even though the two names are nearly identical.
            // They are distinct fragment values and lead to different pages.
            case R.id.tkjl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=gathering_noten");
                intent.putExtra("title","退款记录");
                startActivity(intent);
                break;
            case R.id.xmlb:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=project");
                intent.putExtra("title","项目列表");
                startActivity(intent);
                break;
            case R.id.spb:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=approval");
                intent.putExtra("title","审批表");
                startActivity(intent);
                break;
            case R.id.cpgl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=product");
                intent.putExtra("title","产品管理");
                startActivity(intent);
                break;
            case R.id.kfjl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=cu_service");
                intent.putExtra("title","客服记录");
                startActivity(intent);
                break;
            case R.id.tscl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=lodge");
                intent.putExtra("title","投诉处理");
                startActivity(intent);
                break;
            case R.id.schd:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=market");
                intent.putExtra("title","市场活动");
                startActivity(intent);
                break;
            case R.id.ggfb:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=ad");
                intent.putExtra("title","广告发布");
                startActivity(intent);
                break;
            case R.id.yspgl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=sheet");
                intent.putExtra("title","印刷品管理");
                startActivity(intent);
                break;
            case R.id.ysply:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=sheet_draw");
                intent.putExtra("title","印刷品领用");
                startActivity(intent);
                break;
            case R.id.lpgl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=gift");
                intent.putExtra("title","礼品管理");
                startActivity(intent);
                break;
            case R.id.lply:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=gift_draw");
                intent.putExtra("title","礼品领用");
                startActivity(intent);
                break;
            case R.id.cgd:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=purchase");
                intent.putExtra("title","采购单");
                startActivity(intent);
                break;
            case R.id.cgmx:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=puritem");
                intent.putExtra("title","采购明细");
                startActivity(intent);
                break;
            case R.id.fkjh:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=pay_plan");
                intent.putExtra("title","付款计划");
                startActivity(intent);
                break;
            case R.id.fkjl:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=pay_note");
                intent.putExtra("title","付款记录");
                startActivity(intent);
                break;
            case R.id.fkfp:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=paybill");
                intent.putExtra("title","付款发票");
                startActivity(intent);
                break;
            // This is the only route with an extra query-style parameter, type=1, after the
            // controller and action pairs. It sits inside the fragment, so the server never
            // receives it in the request path either.
            case R.id.xsmb:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=cause&a=index&type=1");
                intent.putExtra("title","销售目标");
                startActivity(intent);
                break;
            // Uses controller stat with action list, reversing the usual "c=list" form used by the
            // plain list entries.
            case R.id.tjtb:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=stat&a=list");
                intent.putExtra("title","统计图表");
                startActivity(intent);
                break;
            case R.id.zsk:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=list&a=km");
                intent.putExtra("title","知识库");
                startActivity(intent);
                break;
            // The last two entries use index actions under the setting and about controllers, not
            // the list controller.
            case R.id.grsz:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=setting&a=index");
                intent.putExtra("title","个人设置");
                startActivity(intent);
                break;
            case R.id.gy:
                intent.putExtra("imgurl",BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/#!/c=about&a=index");
                intent.putExtra("title","关于");
                startActivity(intent);
                break;
            // Ids with no case are ignored, and no activity is started. Only views registered in
            // onCreate can get here, so this branch is reached only if a registered id lacks a
            // matching case above.
            default:
                break;
        }

    }
}
