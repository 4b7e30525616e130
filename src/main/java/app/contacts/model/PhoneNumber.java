package app.contacts.model;

import com.google.i18n.phonenumbers.NumberParseException;

import e.g.e.a.d_2;
import e.g.e.a.i_2;

import java.util.Locale;

/**
 * This class can conveniently "recover" raw phone number `e.g. 1234567` to `+1234567`, `(+)?862234567` `(+86)? 2234567`, etc.
 */
public class PhoneNumber {

    public final String rawNumber;

    public String mostLikelyPhone;

    public String secondLikelyPhone;

    /**
     * Keeps up to two distinct E164 candidates. Numbers with a plus are read once; others are
     * tried with the default locale's country, then with CN.
     */
    public PhoneNumber(String rawNumber) {
        this.rawNumber = rawNumber;

        final d_2 googlePhoneUtil = d_2.a();

        final String defaultCountry = Locale.getDefault().getCountry();

        // A leading plus already carries the country code, so no second candidate is sought. A
        // parse failure leaves both candidates null.
        if (rawNumber.startsWith("+")) {
            try {
                final i_2 rawPhone = googlePhoneUtil.a(rawNumber, defaultCountry);
                mostLikelyPhone = googlePhoneUtil.a(rawPhone, d_2.a_2.E164);
                secondLikelyPhone = null;
            } catch (NumberParseException ignored) {
                mostLikelyPhone = null;
                secondLikelyPhone = null;
            }
        } else {
            try {
                final i_2 rawPhone1 = googlePhoneUtil.a(rawNumber, defaultCountry);
                // Only a parse that passes c becomes the first candidate.
                if (googlePhoneUtil.c(rawPhone1)) {
                    mostLikelyPhone = googlePhoneUtil.a(rawPhone1, d_2.a_2.E164);
                } else {
                    mostLikelyPhone = null;
                }
            } catch (NumberParseException ignored) {
                mostLikelyPhone = null;
            }

            // Outside CN, the CN reading fills the first slot if that is still empty, otherwise
            // the second.
            if (!defaultCountry.equals("CN")) {
                try {
                    final i_2 rawPhone2 = googlePhoneUtil.a(rawNumber, "CN");
                    if (googlePhoneUtil.c(rawPhone2)) {
                        if (mostLikelyPhone == null) {
                            mostLikelyPhone = googlePhoneUtil.a(rawPhone2, d_2.a_2.E164);
                        } else {
                            secondLikelyPhone = googlePhoneUtil.a(rawPhone2, d_2.a_2.E164);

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
