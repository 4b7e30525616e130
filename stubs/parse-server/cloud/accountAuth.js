// "facebook" and "wechat" auth providers of the Parse Server stand-in. Facebook and WeChat are
// sign-in services that can't be had here: an account of theirs is a row that a run puts in
// KCFacebookAccount (facebookId, accessToken, email, name, permissions, friendIds) or
// KCWeChatAccount (openId, accessToken, code, displayName, avatarURLString, gender). The authData
// that the app sends ({id, access_token, ...}) must name such a row, so no public host is asked.
function accountAuth(className, idKey) {
  return {
    validateAppId() {
      return Promise.resolve();
    },
    // No client id or secret of the real service is needed.
    validateOptions() {},
    async validateAuthData(authData) {
      const account = authData && authData.id && await new Parse.Query(className)
        .equalTo(idKey, authData.id).equalTo('accessToken', authData.access_token)
        .first({ useMasterKey: true });
      if (!account) {
        throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `${className} auth is invalid for this user.`);
      }
    },
  };
}

module.exports = {
  facebook: accountAuth('KCFacebookAccount', 'facebookId'),
  wechat: accountAuth('KCWeChatAccount', 'openId'),
};
