/* Stand-in for com.zhy:flowlayout-lib (TagAdapter): the tags of a TagFlowLayout and which start selected. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> datas;
    final Set<Integer> checkedPosList = new HashSet<Integer>();
    TagFlowLayout owner;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public TagAdapter(T[] datas) {
        this(Arrays.asList(datas));
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public void setSelectedList(int... poss) {
        checkedPosList.clear();
        for (int p : poss) checkedPosList.add(p);
        if (owner != null) owner.changeAdapter();
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
