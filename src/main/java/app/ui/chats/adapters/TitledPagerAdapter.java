package app.ui.chats.adapters;

import b.k.a.h_2;
import b.k.a.o_2;

/** A pager adapter with titles. */
public abstract class TitledPagerAdapter extends o_2 {
  public CharSequence[] titles;

  public TitledPagerAdapter(h_2 fragmentManager) {
    super(fragmentManager);
  }

  // Always two pages
  @Override
  public int a() {
    return 2;
  }

  @Override
  public CharSequence a(int position) {
    // titles must hold at least as many entries as a() returns, or this lookup throws.
    return titles[position];
  }
}
