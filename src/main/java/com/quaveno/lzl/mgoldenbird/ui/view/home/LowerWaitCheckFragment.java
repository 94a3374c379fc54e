package com.quaveno.lzl.mgoldenbird.ui.view.home;

/**
 * Paged list of lower-level orders waiting for this user's review, requested with shenhe_status
 * "0". Tapping a row opens LowerWaitCheckDetailActivity, and the list reloads from page 1 once the
 * order was refused, submitted or handed to shipping there.
 */
public class LowerWaitCheckFragment extends LowerAllFragment {

    private static final String WAIT_CHECK_ORDER_STATUS = "0";   //待审核的订单状态

    public LowerWaitCheckFragment() {
        super(WAIT_CHECK_ORDER_STATUS);
    }
}
