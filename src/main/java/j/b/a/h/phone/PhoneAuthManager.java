/*
 * Holds one shared PhoneVerificationTasks; getInstance recreates the manager only if the public
 * instance field was set to null.
 */
package j.b.a.h.phone;

public class PhoneAuthManager {
    public final PhoneVerificationTasks verifier = new PhoneVerificationTasks();
    public static PhoneAuthManager instance = new PhoneAuthManager();

    public static PhoneAuthManager getInstance() {
        if (instance == null)
            instance = new PhoneAuthManager();
        return instance;
    }
}
