package app.ui.chats.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** A pager adapter with titles. */
public abstract class TitledPagerAdapter extends FragmentPagerAdapter {
  public CharSequence[] titles;

  public TitledPagerAdapter(FragmentManager fragmentManager) {
    super(fragmentManager);
  }

  // Always two pages
  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // titles must hold at least as many entries as getCount() returns, or this lookup throws.
    return titles[position];
  }
}
