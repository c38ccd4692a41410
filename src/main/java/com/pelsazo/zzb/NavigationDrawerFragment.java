package com.pelsazo.zzb;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.base.utils.BaseUtils;

import java.util.ArrayList;

/**
 * The main screen's side menu: the user's own menu, else the server's latest, else the app's
 * default (slide_menu). Choosing a page tells the host its title and address.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(String title, String url);

		void onDrawerOpened();
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ListView mDrawerListView;
	private ArrayList<DrawerMenuAdapterData> mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LatestMenuSyncTask().execute(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mData = BaseUtils.getCustomerMenuData(getActivity());
		if (mData == null) {
			mData = BaseUtils.getLatestMenuData(getActivity());
		}
		if (mData == null) {
			mData = BaseUtils.getDefaultMenuData(getActivity());
		}
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setAdapter(new DrawerMenuAdapter(getActivity(), mData));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/** Joins the menu to its drawer and opens the home page. */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				if (mCallbacks != null) {
					mCallbacks.onDrawerOpened();
				}
			}
		});
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(getString(R.string.web_home),
					BaseUtils.getLocalProperty("URL", getActivity()) + "/mx/run/#!/c=home&a=index");
		}
	}

	private void selectItem(int position) {
		DrawerMenuAdapterData item = mData.get(position);
		if (item.getType() != DrawerMenuAdapterData.TYPE_ITEM) {
			return;
		}
		for (DrawerMenuAdapterData d : mData) {
			d.setSelected(d == item);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(item.getTitle(), item.getUrl(getActivity()));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}
}
