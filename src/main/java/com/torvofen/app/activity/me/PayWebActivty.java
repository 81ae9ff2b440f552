package com.torvofen.app.activity.me;

import com.torvofen.app.activity.WebActivity;

/**
 * The paying page: the same page screen as WebActivity (extras "url" and "title").
 */
public class PayWebActivty extends WebActivity {
}
