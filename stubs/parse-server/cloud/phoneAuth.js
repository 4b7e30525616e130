// "phone" auth provider of the Parse Server stand-in. The app logs in (or signs up) with
// authData {id, phoneNumber, phoneVerificationCode, regionCode}; the code must be one that
// requestLoginOrSignUpWithPhone (or requestAddOrChangePhoneOrEmail) stored in KCVerificationCode
// for that number.
module.exports = {
  validateAppId() {
    return Promise.resolve();
  },
  async validateAuthData(authData) {
    const { findVerificationCode } = require('./common');
    if (!authData || !authData.id || authData.id !== authData.phoneNumber) {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Phone auth is invalid for this user.');
    }
    await findVerificationCode(authData.phoneNumber, authData.phoneVerificationCode);
  },
};
