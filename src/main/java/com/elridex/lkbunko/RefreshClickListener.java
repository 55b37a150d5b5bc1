package com.elridex.lkbunko;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final BookDetailPage page;

	RefreshClickListener(BookDetailPage bookDetailPage) {
		this.page = bookDetailPage;
	}

	@Override
    public void onClick(View v) {
        // Opening the volume list is handed to volList; the page state is not touched here.
        page.volList.show();
    }
}
