/*
 * Builds a simple list dialog. Callers add item labels with click handlers through chained
 * addItem() calls, then show() turns the labels into an array, shows an AlertDialog and sends each
 * tap to the handler at the same position. A second show() overload takes its own labels and one
 * handler that receives the index. Both overloads hook onCancel to the dialog's cancel event and
 * log any exception from a callback instead of throwing it.
 */
package com.belnetia.teamin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belnetia.teamin.model.Sys;

import java.util.ArrayList;

import rxaa.df.Func1;
import rxaa.df.df;

public class DialogList {

    /**
     * Parallel lists: itemClick[i] handles a tap on itemList[i], and addItem() keeps both lists
     * the same length.
     */
    ArrayList<String> itemList = new ArrayList<>();
    ArrayList<Func1<Integer>> itemClick = new ArrayList<>();

    AlertDialog.Builder mBui;
    Context mCont;
    public Runnable onCancel = null;

    public DialogList(Context cont) {
        mBui = new AlertDialog.Builder(cont);
        mBui.setCancelable(true);
        mCont = cont;
    }

    /**
     * Returns this for chaining. Duplicate labels are allowed, each with its own handler.
     */
    public DialogList addItem(String name, Func1<Integer> click) {
        itemList.add(name);
        itemClick.add(click);
        return this;
    }

    public DialogList show() {
        // An empty title means no title is set.
        return show("");
    }
    public DialogList show(String title) {
        mBui.setItems(Sys.listToArr(itemList), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // which is the tapped position. It is used as the index into itemClick and
                    // also passed to the handler.
                    itemClick.get(which).run(which);
                }catch (Exception e){
                    df.logException(e);
                }
            }
        });

        // A null or empty title leaves the builder's title as it was. The builder is reused, so a
        // title from an earlier show() on this instance stays.
        if(title!=null&&title.length()>0) {
            mBui.setTitle(title);
        }

        mBui.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onCancel!=null) {
                    try {
                        onCancel.run();
                    } catch (Exception e) {
                        df.logException(e);
                    }
                }
            }
        });

        AlertDialog dia = mBui.create();
        // A touch outside the dialog counts as a cancel, so it also fires onCancel.
        dia.setCanceledOnTouchOutside(true);
        dia.show();
        return this;
    }

    /**
     * Uses only the items array and ignores labels added through addItem(). A null onSelect lets a
     * tap just close the dialog.
     */
    public DialogList show(String title,String []items,Func1<Integer> onSelect) {

        if(title!=null&&title.length()>0)
            mBui.setTitle(title);

        mBui.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onSelect!=null) {
                    try {
                        onSelect.run(which);
                    } catch (Exception e) {
                        df.logException(e);
                    }
                }
            }
        });

        mBui.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onCancel!=null) {
                    try {
                        onCancel.run();
                    } catch (Exception e) {
                        df.logException(e);
                    }
                }
            }
        });

        AlertDialog dia = mBui.create();
        dia.setCanceledOnTouchOutside(true);
        dia.show();

        return this;
    }


}
