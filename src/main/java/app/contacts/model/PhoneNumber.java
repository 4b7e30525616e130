/*
 * Normalizes a raw phone string into up to two E.164 candidates with libphonenumber, trying the
 * device's default region and then China, and keeps the raw input. Results are set once in the
 * constructor; a null candidate means no usable parse.
 */
package app.contacts.model;

import com.google.i18n.phonenumbers.NumberParseException;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * This class can conveniently "recover" raw phone number `e.g. 1234567` to `+1234567`, `(+)?862234567` `(+86)? 2234567`, etc.
 */
public class PhoneNumber {

    public final String rawNumber;

    /**
     * E.164 string from the best parse, or null when no parse succeeded or passed validation.
     */
    public String mostLikelyPhone;

    public String secondLikelyPhone;

    /**
     * rawNumber must be non-null, since startsWith is called on it.
     */
    public PhoneNumber(String rawNumber) {
        this.rawNumber = rawNumber;

        final PhoneNumberUtil googlePhoneUtil = PhoneNumberUtil.getInstance();

        final String defaultCountry = Locale.getDefault().getCountry();

        // A leading plus already carries a country code, so the default region only serves as a
        // fallback, and the number is formatted without a validity check.
        if (rawNumber.startsWith("+")) {
            try {
                final Phonenumber.PhoneNumber rawPhone = googlePhoneUtil.parse(rawNumber, defaultCountry);
                mostLikelyPhone = googlePhoneUtil.format(rawPhone, PhoneNumberUtil.PhoneNumberFormat.E164);
                secondLikelyPhone = null;
            } catch (NumberParseException ignored) {
                mostLikelyPhone = null;
                secondLikelyPhone = null;
            }
        } else {
            try {
                final Phonenumber.PhoneNumber rawPhone1 = googlePhoneUtil.parse(rawNumber, defaultCountry);
                // Only a parse that passes isValidNumber becomes the first candidate.
                if (googlePhoneUtil.isValidNumber(rawPhone1)) {
                    mostLikelyPhone = googlePhoneUtil.format(rawPhone1, PhoneNumberUtil.PhoneNumberFormat.E164);
                } else {
                    mostLikelyPhone = null;
                }
            } catch (NumberParseException ignored) {
                mostLikelyPhone = null;
            }

            // The CN parse runs even when the first parse failed, so a number invalid in the
            // default region but valid in China becomes mostLikelyPhone with no second candidate.
            // When both parses are valid and differ, the default-region result ranks first.
            if (!defaultCountry.equals("CN")) {
                try {
                    final Phonenumber.PhoneNumber rawPhone2 = googlePhoneUtil.parse(rawNumber, "CN");
                    if (googlePhoneUtil.isValidNumber(rawPhone2)) {
                        if (mostLikelyPhone == null) {
                            mostLikelyPhone = googlePhoneUtil.format(rawPhone2, PhoneNumberUtil.PhoneNumberFormat.E164);
                        } else {
                            secondLikelyPhone = googlePhoneUtil.format(rawPhone2, PhoneNumberUtil.PhoneNumberFormat.E164);

                            // Both countries may yield the same number
                            if (mostLikelyPhone.equals(secondLikelyPhone)) {
                                secondLikelyPhone = null;
                            }
                        }
                    } else {
                        secondLikelyPhone = null;
                    }
                } catch (NumberParseException ignored) {
                    secondLikelyPhone = null;
                }
            } else {
                // Already parsed with China as the default country
                secondLikelyPhone = null;
            }
        }
    }

    @Override
    public String toString() {
        return PhoneNumber.class.getName() + " - Raw Phone Number: " + rawNumber + " Most Likely Phone: " + mostLikelyPhone + " Second Likely Phone: " + secondLikelyPhone;
    }
}
