/*
 * Presents a list of strings in a PopupWindow, optionally split into groups, and remembers a
 * selected position in each group. itemList holds the labels, itemClick holds a callback at the
 * same position, itemStartList holds the list index where each group begins, and indexList holds
 * the selection inside each group. A tap maps its position to a group and records the selection
 * there, then dismisses the popup and runs the item's callback and the external listener.
 * PopAdapter draws a divider above each group after the first and, when showDot is set, a hint
 * icon on each group's selected item.
 */
package com.belnetia.teamin.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsazo.zzb.R;

import java.util.ArrayList;

import rxaa.df.Func1;
import rxaa.df.df;

public class PopListMenu {
    /**
     * Every add method keeps this list in step with itemList; callbacks are only run while the two
     * lists have equal length.
     */
    ArrayList<Func1<Integer>> itemClick=new ArrayList<>();
    AdapterView.OnItemClickListener mOnLinster=null;


    /**
     * Selected offset within each group, one entry per group, all starting at 0.
     */
    ArrayList<Integer> indexList=new ArrayList<>();
    /**
     * Position in itemList where each group begins; the addItems methods set these entries, and
     * the last group runs to the end of itemList.
     */
    ArrayList<Integer> itemStartList=new ArrayList<>();

    /**
     * 是否显示小点
     */
    public boolean showDot=false;

    public PopListMenu showDot(){
        showDot=true;
        return this;
    }

    /**
     * 默认是只有1个group
     * @param context
     */
    public PopListMenu(Context context) {
        this(context,1);
    }

    /**
     * Each group gets a selection entry and a start entry, both 0, so every group begins empty at
     * index 0 until addItems moves it.
     */
    public PopListMenu(Context context,int groupCount){
        for (int i=0;i<groupCount;i++){
            indexList.add(0);
            itemStartList.add(0);
        }
        this.context = context;
        itemList=new ArrayList<String>(5);
        View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new PopAdapter());
        /**
         * ListView获取焦点
         * */
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);
        // 初始化PopupWindow
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景图片
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // With several groups, the handler finds the group whose start is at or below the tapped
        // position and whose next start (or the list end) is above it. For example, starts [0, 3]
        // over five items place position 4 in group 1 at offset 1.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (listView!=null)
                    {

                        if (itemStartList.size()>1){
                            for (int i=0;i<itemStartList.size();i++){
                                int startI=itemStartList.get(i);
                                int endI;
                                if (itemStartList.size()>i+1)
                                endI=itemStartList.get(i+1);
                                else endI=itemList.size();

                                if (position>=startI&&position<endI){
                                    setSelIndex(i,position-startI);
                                    break;
                                }

                            }
                        }else {
                            setSelIndex(position);
                        }
                        // The popup is dismissed before the callbacks run, so a callback that
                        // shows it again is not undone.
                        dismiss();

                        // A position indexes both lists only while they match in length, so
                        // callbacks are skipped once the lists drift apart.
                        if (itemClick.size()==itemList.size()){
                            itemClick.get(position).run(position);
                        }


                        if (mOnLinster != null)
                            mOnLinster.onItemClick(parent, view, position, id);
                    }
                }catch (Throwable e){
                    df.logException(e, true, "");
                }
            }

        });
    }

    public ArrayList<String> getItemList() {
        return itemList;
    }

    /**
     * Drops the callback only when both lists match, and leaves group starts and selections
     * unchanged. Removing an item from an earlier group therefore shifts later items across group
     * boundaries.
     */
    public void removeIndex(int index){
        if (itemClick.size()==itemList.size())
        itemClick.remove(index);
        getItemList().remove(index);
    }

    /**
     * Empties the labels and callbacks but keeps group starts and selected offsets as they were.
     */
    public void clear(){
        itemList.clear();
        itemClick.clear();

    }

    private final class PopAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row's ViewHolder when one is passed in, and finds the row's group with
         * the same scan as the click handler to decide its divider and hint.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
                holder.hint = (ImageView) convertView.findViewById(R.id.ib_hint);
                holder.view_item_line = convertView.findViewById(R.id.view_item_line);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.groupItem.setText(itemList.get(position));


            if (itemStartList.size()>1){
                for (int i=0;i<itemStartList.size();i++){
                    int startI=itemStartList.get(i);
                    int endI;
                    if (itemStartList.size()>i+1)
                        endI=itemStartList.get(i+1);
                    else endI=itemList.size();

                    if (position>=startI&&position<endI){
                        // 每组第一项(首组除外)上方显示分隔线
                        if (position>0&&position==startI ){
                            holder.view_item_line.setVisibility(View.VISIBLE);
                        }else {
                            holder.view_item_line.setVisibility(View.GONE);
                        }
                        // The hint marks the row whose offset inside its group equals that group's
                        // stored selection.
                        if( (position-startI) ==getSelIndex(i)){
                            holder.hint.setVisibility(View.VISIBLE);
                        }else {
                            holder.hint.setVisibility(View.INVISIBLE);
                        }

                        break;
                    }

                }
            }else {
                holder.view_item_line.setVisibility(View.GONE);

                if( position==getSelIndex() ){
                    holder.hint.setVisibility(View.VISIBLE);
                }else {
                    holder.hint.setVisibility(View.INVISIBLE);
                }
            }


            // Without showDot the hint is removed from layout whatever the selection.
            if (!showDot){
                holder.hint.setVisibility(View.GONE);
            }
            return convertView;
        }

        private final class ViewHolder {
            TextView groupItem;
            ImageView hint;
            View view_item_line;
        }


    }

    /**
     * Width is taken in dp and converted by dp2px before being set on the list.
     */
    public PopListMenu setWidth(int width)
    {

        ViewGroup.LayoutParams para;
        para = listView.getLayoutParams();
        para.width=df.dp2px(width);
        listView.setLayoutParams(para);
        return this;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnLinster = onItemClickListener;
    }

    public int getSize(){
        return itemList.size();
    }

    /**
     * Appends items with empty callbacks. With several groups it also sets group 1's start to the
     * new list end, so adding 3 items and then 2 moves that start to 3 and then 5, putting all
     * five items in group 0.
     */
    public void addItems(final String[] items) {
        for (String str : items) {
            itemList.add(str);
            itemClick.add( new Func1<Integer>() {
                @Override
                public void run(Integer res) {
                }
            });
        }
        if (itemStartList.size()>1)
            itemStartList.set(1,itemList.size());
    }

    /**
     * Starts group index at the current list end and, if another group follows, sets that group's
     * start to the new end, so groups must be filled in index order. With two groups, adding three
     * items at 0 and then two at 1 yields starts [0, 3] over five items.
     */
    public void addItems(final String[] items,int index) {

        itemStartList.set(index,itemList.size());

        for (String str : items) {
            itemList.add(str);
            itemClick.add( new Func1<Integer>() {
                @Override
                public void run(Integer res) {
                }
            });
        }
        if (itemStartList.size()>index+1)
            itemStartList.set(index+1,itemList.size());
    }

    /**
     * Leaves itemStartList alone, so the item falls into the last group, whose range runs to the
     * list end.
     */
    public PopListMenu addItem(final String item,Func1<Integer> click) {
        itemList.add(item);
        itemClick.add(click);
        return this;
    }

    public PopListMenu addItem(final String item) {
        return addItem(item, new Func1<Integer>() {
            @Override
            public void run(Integer res) {
            }
        });
    }

    /**
     * On KitKat and later the popup hangs below the anchor, aligned by Gravity.RIGHT; earlier
     * versions lack that overload and instead use the display width in pixels as the x offset.
     * Focus and outside touch are set after showing, and update applies them to the visible popup.
     */
    public void showAsDropDown(View parent) {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            popupWindow.showAsDropDown(parent, df.dp2px(0), df.dp2px(0),Gravity.RIGHT);
        }else {
            WindowManager wind = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size=new Point();
            wind.getDefaultDisplay().getSize(size);
            popupWindow.showAsDropDown(parent, size.x, df.dp2px(0));

        }
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    // 上下文
    private Context context;
    // 弹出窗口实体
    private PopupWindow popupWindow;

    // 列表弹出的所有内容
    private ArrayList<String> itemList;
    private ListView listView;

    /**
     * Selection of group 0, the only group in the single-group form.
     */
    public int getSelIndex() {
        return indexList.get(0);
    }

    public int getSelIndex(int index) {
        return indexList.get(index);
    }

    public void setSelIndex(int selIndex) {
        this.indexList.set(0,selIndex);
    }

    public void setSelIndex(int index,int selIndex) {
        this.indexList.set(index,selIndex);
    }
}
