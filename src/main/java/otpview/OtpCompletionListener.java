package otpview;

/**
 * Told by OtpView when every character of the code has been entered.
 */
public interface OtpCompletionListener {

    void onOtpCompleted(String otp);
}
