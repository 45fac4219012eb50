package com.solnofen.fxtrade.sdk;

/**
 * Helper class which implements the {@link FxClient.CompletionHandler} interface,
 * but can be used to only send its own notification once a batch of
 * programmatically invoked callbacks to the same CompletionHandler
 * has been received.  Use a new instance of {@link ParallelCompletionHandler}
 * for each batch of calls expected to be received.
 *
 * Example usage:
 *
 * <code>
 *
 * // prepare the object that will process the batch of {@link FxClient.CompletionHandler} callbacks...
 * ParallelCompletionHandler balanceHandler = new ParallelCompletionHandler();
 * balanceHandler.expectOneMore();
 * balanceHandler.expectOneMore();
 * balanceHandler.expectOneMore();
 * balanceHandler.complete(new DefaultCompletionHandler() {
 *    public void onSuccess(Object ignored) {
 *       AccountActivity.this.onBalancesFetched();
 *    }
 * });
 *
 * client.fetchAccountBalance(accountId1, balanceHandler);
 * client.fetchAccountBalance(accountId2, balanceHandler);
 * client.fetchAccountBalance(accountId3, balanceHandler);
 *
 * </code>
 *
 * Responses and errors of the individual calls are only counted; the
 * final notification is always an onSuccess call with a null response.
 */
public class ParallelCompletionHandler implements FxClient.CompletionHandler {

    /** {@inheritDoc} */
    public void onSuccess(Object data) {
        // Each callback counts once, whatever its payload.
        ++mProcessed;
        checkAllExpectedTasksComplete();
    }

    /** {@inheritDoc} */
    public void onError(Exception e) {
        // Errors are counted exactly like successes and are never passed on. The final
        // notification is still onSuccess(null).
        ++mProcessed;
        checkAllExpectedTasksComplete();
    }

    /**
     * Use this method to increment the
     * counter of the number of calls that
     * should be made on this handler.
     */
    public void expectOneMore() {
        // Every call must come before the first callback. Otherwise the processed count can equal
        // the expected count too early and notify before the batch is done.
        ++mExpected;
    }

    /**
     * This method prepares this object to send off the
     * completion notification once all expected
     * callbacks have been received.
     *
     * @param handler
     *    Another {@link FxClient.CompletionHandler} which will
     *    be notified when all expected callbacks have
     *    been received.
     */
    public void complete(FxClient.CompletionHandler handler) {
        mHandler = handler;
        // Checks immediately, so calling complete after all callbacks have arrived, or with
        // nothing expected, notifies at once.
        checkAllExpectedTasksComplete();
    }


    /**
     * If an instance of this object is both configured
     * to expect a particular number of responses and
     * has received that exact number of responses, a
     * success notification will be sent to its stored
     * {@link FxClient.CompletionHandler}.
     */
    private void checkAllExpectedTasksComplete() {
        // Fires only on exact equality. Until complete is called, callbacks are counted without
        // notifying anyone.
        if (mHandler != null && mProcessed == mExpected) {
            mHandler.onSuccess(null);
        }
    }

    /** A remote programmatic {@link FxClient.CompletionHandler} which will receive our notification events */
    private FxClient.CompletionHandler mHandler;

    /** A counter of the number of processed CompletionHandler callbacks this object has sampled */
    private int mProcessed = 0;

    /** A counter of the number of times this object should receive calls to some CompletionHandler */
    private int mExpected = 0;
}
