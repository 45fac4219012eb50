// Stand-in for MicroBlink BlinkCard SDK's BlinkCardRecognizer (device/camera SDK, not served):
// keeps the extraction settings and the result of the last recognition (Empty until a run fills it).
package com.microblink.blinkcard.entities.recognizers.blinkcard;

import com.microblink.blinkcard.entities.recognizers.Recognizer;
import com.microblink.blinkcard.image.Image;

import unnamed.RecognitionSettings;

public class BlinkCardRecognizer extends Recognizer<BlinkCardRecognizer.Result> {
    public final Result result = new Result();
    public boolean extractCvv = true;
    public boolean extractIban = true;
    public boolean extractOwner = true;
    public boolean returnFullDocumentImage = false;
    public RecognitionSettings anonymizationSettings;

    @Override
    public Result getResult() {
        // The same result object comes back on every call, and nothing in this stub ever fills it,
        // so it keeps the starting values set in Result. The SDK's recognizer updates its result
        // after each recognition.
        return result;
    }

    public void setExtractCvv(boolean extract) {
        extractCvv = extract;
    }

    public void setExtractIban(boolean extract) {
        extractIban = extract;
    }

    public void setExtractOwner(boolean extract) {
        extractOwner = extract;
    }

    public void setReturnFullDocumentImage(boolean value) {
        returnFullDocumentImage = value;
    }

    public void setAnonymizationSettings(RecognitionSettings settings) {
        anonymizationSettings = settings;
    }

    public enum Issuer {
        Other,
        AmericanExpress,
        ChinaUnionPay,
        Diners,
        DiscoverCard,
        Elo,
        Jcb,
        Maestro,
        Mastercard,
        RuPay,
        Interpayment,
        Visa,
        Troy,
        Verve
    }

    public static class Result extends Recognizer.Result {
        public String cardNumber = "";
        public String owner = "";
        public Issuer issuer;
        public Image firstSideFullDocumentImage;
        public Image secondSideFullDocumentImage;
        public BlinkCardProcessingStatus processingStatus = BlinkCardProcessingStatus.DetectionFailed;

        public String getCardNumber() {
            return cardNumber;
        }

        public String getOwner() {
            return owner;
        }

        public Issuer getIssuer() {
            return issuer;
        }

        public Image getFirstSideFullDocumentImage() {
            return firstSideFullDocumentImage;
        }

        public Image getSecondSideFullDocumentImage() {
            return secondSideFullDocumentImage;
        }

        public BlinkCardProcessingStatus getProcessingStatus() {
            return processingStatus;
        }
    }
}
