package com.duolingo.testcenter.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.RxAwait;
import com.duolingo.testcenter.models.billing.PlayPayloadRequest;
import com.duolingo.testcenter.models.billing.PlayPayloadResponse;
import com.duolingo.testcenter.models.billing.PlayVerifyRequest;
import com.duolingo.testcenter.models.billing.PlayVerifyResponse;
import com.duolingo.testcenter.models.billing.StripeChargeResponse;
import com.duolingo.testcenter.models.session.ExamUploadCompleteResponse;
import com.duolingo.testcenter.models.session.S3UploadCredentials;
import com.duolingo.testcenter.networking.DuolingoCertService;
import com.duolingo.testcenter.upload2.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class StripeClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A cert service double that accepts every charge and counts them. */
    static class ChargingService implements DuolingoCertService {
        int charges;

        public Observable<PlayPayloadResponse> getPlayPayload(PlayPayloadRequest request) {
            throw new UnsupportedOperationException();
        }

        public Observable<PlayVerifyResponse> verifyPlayPurchase(PlayVerifyRequest request) {
            throw new UnsupportedOperationException();
        }

        public Observable<StripeChargeResponse> chargeStripe(String sessionId, String card,
                                                             String currencyCountry, String key) {
            charges++;
            return Observable.just(new StripeChargeResponse());
        }

        public Observable<S3UploadCredentials> getUploadCredentials(String examId) {
            throw new UnsupportedOperationException();
        }

        public Observable<ExamUploadCompleteResponse> uploadComplete(String examId, String keyPrefix) {
            throw new UnsupportedOperationException();
        }

        public Observable<UploadManager.UploadStatus> getUploadStatus(String examId) {
            throw new UnsupportedOperationException();
        }
    }

    private void store(StripeChargeResponse result) {
        StripeClient.ChargeRequest request = new StripeClient.ChargeRequest("s1", "tok", "US", "key");
        request.started = true;
        request.result = result;
        new StripeClientStore(context).saveChargeRequest(request);
    }

    @Test
    public void chargeRequestRunsOnce() throws Exception {
        ChargingService service = new ChargingService();
        StripeClient client = new StripeClient(service, context);
        StripeChargeResponse first = RxAwait.await(client.charge("s1", "tok", "US")).getOnNextEvents().get(0);
        StripeChargeResponse again = RxAwait.await(client.charge("s1", "tok", "US")).getOnNextEvents().get(0);
        assertSame(first, again);
        assertEquals(1, service.charges);
    }

    @Test
    public void storedResultIsReplayedWithoutACall() throws Exception {
        store(new StripeChargeResponse());
        ChargingService service = new ChargingService();
        assertEquals(1, RxAwait.await(new StripeClient(service, context).charge("s1", "tok", "US"))
                .getOnNextEvents().size());
        assertEquals(0, service.charges);
    }

    @Test
    public void startedRequestWithoutResultReportsError() throws Exception {
        store(null);
        ChargingService service = new ChargingService();
        Throwable error = RxAwait.await(new StripeClient(service, context).charge("s1", "tok", "US"))
                .getOnErrorEvents().get(0);
        assertTrue(error instanceof IllegalStateException);
        assertEquals(0, service.charges);
    }

    @Test
    public void serverDeclineArrivesAsTheError() throws Exception {
        StripeClient client = new StripeClient(
                DuoApplication.getInstance().getNetworkClient().getCertService(), context);
        Throwable error = RxAwait.await(client.charge("s1", "tok", "US")).getOnErrorEvents().get(0);
        assertEquals(402, ((RetrofitError) error).getResponse().getStatus());
    }
}
