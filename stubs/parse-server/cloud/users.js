// Accounts, sign-up and log-in, profiles, friends' ids, blocking and the other per-user functions.
const { M, currentUser, userPointer, getObject, list, limitOf, storeVerificationCode,
  findVerificationCode, detailError, publish, userChannel, randomId } = require('./common');
const { rescoreSharedCircles } = require('./circles');

const EMAIL = /^[^@\s]+@[^@\s]+\.[^@\s]+$/;

async function findUserByPhoneOrEmail(value) {
  const q = new Parse.Query(Parse.User);
  q.equalTo(EMAIL.test(value || '') ? 'email' : 'phoneNumber', value);
  return q.first(M);
}

// The session token of a user, got by logging in with the (known) password.
async function sessionTokenFor(user, password) {
  const loggedIn = await Parse.User.logIn(user.get('username'), password);
  return loggedIn.getSessionToken();
}

async function mutualFriendIds(user, otherId) {
  const other = await new Parse.Query(Parse.User).get(otherId, M);
  const mine = list(user, 'friendIds');
  return list(other, 'friendIds').filter(id => mine.includes(id));
}

// How many circles a new user may own (the app reads circleCreationAllowance).
const CIRCLE_CREATION_ALLOWANCE = Number(process.env.CIRCLE_CREATION_ALLOWANCE || 3);

// New users get a search id and a circle creation allowance, and phone sign-ups (and a phone newly
// linked in the settings) keep their number as phoneNumber.
Parse.Cloud.beforeSave(Parse.User, req => {
  const user = req.object;
  if (!user.get('searchId')) {
    user.set('searchId', randomId(8));
  }
  if (user.get('circleCreationAllowance') === undefined) {
    user.set('circleCreationAllowance', CIRCLE_CREATION_ALLOWANCE);
  }
  const phone = user.get('authData') && user.get('authData').phone;
  if (phone && phone.phoneNumber && (!user.get('phoneNumber') || user.dirty('authData'))) {
    user.set('phoneNumber', phone.phoneNumber);
    if (phone.regionCode) user.set('regionCode', phone.regionCode);
  }
});

// Sends (here: stores) the code that the "phone" auth provider then checks.
Parse.Cloud.define('requestLoginOrSignUpWithPhone', async req => {
  const { phoneNumber } = req.params;
  if (!phoneNumber) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'phoneNumber is required');
  await storeVerificationCode(phoneNumber, 'login');
  const existing = await findUserByPhoneOrEmail(phoneNumber);
  return { userExists: !!existing };
});

Parse.Cloud.define('loginWithPhone', async req => {
  const { phoneNumber, password } = req.params;
  const user = await findUserByPhoneOrEmail(phoneNumber);
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Invalid username/password.');
  return sessionTokenFor(user, password);
});

Parse.Cloud.define('loginWithEmail', async req => {
  const { email, password } = req.params;
  const q = new Parse.Query(Parse.User);
  q.equalTo('email', (email || '').toLowerCase());
  const user = (await q.first(M)) || (await findUserByPhoneOrEmail(email));
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Invalid username/password.');
  return sessionTokenFor(user, password);
});

// "email" holds a phone number or an e-mail address.
Parse.Cloud.define('requestResetPassword', async req => {
  const target = req.params.email;
  const user = await findUserByPhoneOrEmail(target);
  if (!user) throw detailError(2003);
  await storeVerificationCode(target, 'reset');
  return true;
});

Parse.Cloud.define('checkResetPasswordVerificationCode', async req => {
  const { email, verificationCode } = req.params;
  await findVerificationCode(email, verificationCode, 'reset');
  return { existingUser: await findUserByPhoneOrEmail(email) };
});

Parse.Cloud.define('resetPasswordWithVerificationCode', async req => {
  const { email, password, verificationCode } = req.params;
  await findVerificationCode(email, verificationCode, 'reset');
  const user = await findUserByPhoneOrEmail(email);
  if (!user) throw detailError(2003);
  user.setPassword(password);
  await user.save(null, M);
  return sessionTokenFor(user, password);
});

Parse.Cloud.define('requestAddOrChangePhoneOrEmail', async req => {
  currentUser(req);
  const target = req.params.phoneNumber || req.params.email;
  const existing = await findUserByPhoneOrEmail(target);
  if (existing && existing.id !== req.user.id) {
    throw new Parse.Error(Parse.Error.ACCOUNT_ALREADY_LINKED, 'Already used by another account');
  }
  await storeVerificationCode(target, 'change');
  return true;
});

Parse.Cloud.define('addOrChangePhoneOrEmail', async req => {
  const user = currentUser(req);
  const { email, verificationCode } = req.params;
  await findVerificationCode(email, verificationCode, 'change');
  user.set(EMAIL.test(email) ? 'email' : 'phoneNumber', email);
  await user.save(null, M);
  return { user };
});

Parse.Cloud.define('saveFacebookEmailToUserIfNeeded', async req => {
  const user = currentUser(req);
  const facebook = user.get('authData') && user.get('authData').facebook;
  if (!user.get('email') && facebook && facebook.email) {
    user.set('email', facebook.email);
    await user.save(null, M);
  }
  return user;
});

Parse.Cloud.define('fetchUserProfiles', async req => {
  const q = new Parse.Query(Parse.User);
  q.containedIn('objectId', req.params.userIds || []);
  return q.find(M);
});

async function report(req, className, field, id) {
  const user = currentUser(req);
  const r = new Parse.Object(className);
  r.set({ reporter: user, [field]: id, reason: req.params.reason });
  await r.save(null, M);
  return null;
}
Parse.Cloud.define('reportUser', req => report(req, 'KCUserReport', 'reportedUserId', req.params.reportedUserId));
Parse.Cloud.define('reportCircle', req => report(req, 'KCCircleReport', 'reportedCircleId', req.params.reportedCircleId));
Parse.Cloud.define('reportPost', req => report(req, 'KCPostReport', 'reportedPostId', req.params.reportedPostId));

Parse.Cloud.define('rejectSuggestedFriends', async req => {
  const user = currentUser(req);
  user.addAllUnique('rejectedSuggestedUserIds', req.params.userIds || []);
  await user.save(null, M);
  return null;
});

// Users who are neither friends nor blocked, most shared friends first.
Parse.Cloud.define('getSuggestedFriends', async req => {
  const user = currentUser(req);
  const exclude = [user.id, ...list(user, 'friendIds'), ...list(user, 'blockedUserIds'),
    ...list(user, 'blockedByUserIds'), ...list(user, 'rejectedSuggestedUserIds')];
  const q = new Parse.Query(Parse.User);
  q.notContainedIn('objectId', exclude);
  q.limit(100);
  const users = await q.find(M);
  const mine = list(user, 'friendIds');
  const score = u => list(u, 'friendIds').filter(id => mine.includes(id)).length;
  users.sort((a, b) => score(b) - score(a));
  return { users: users.slice(0, 20) };
});

async function searchResult(user, found) {
  // Nobody found: no answer, which the app's callback gets as null.
  if (!found) return;
  return { user: found, mutualFriendIds: await mutualFriendIds(user, found.id) };
}

Parse.Cloud.define('searchUserByContact_v2', async req => {
  const user = currentUser(req);
  const text = (req.params.searchText || '').trim();
  const q = Parse.Query.or(
    new Parse.Query(Parse.User).equalTo('phoneNumber', text),
    new Parse.Query(Parse.User).equalTo('email', text.toLowerCase()),
    new Parse.Query(Parse.User).equalTo('username', text));
  return searchResult(user, await q.first(M));
});

Parse.Cloud.define('searchUserBySearchId_v3', async req => {
  const user = currentUser(req);
  const q = new Parse.Query(Parse.User).equalTo('searchId', req.params.searchId);
  return searchResult(user, await q.first(M));
});

Parse.Cloud.define('fetchMutualFriends_v2', async req => {
  const user = currentUser(req);
  return { mutualFriendIds: await mutualFriendIds(user, req.params.userId) };
});

// The current user and the friends changed since "after", with all friend ids.
Parse.Cloud.define('getCurrentUserAndFriends', async req => {
  const user = await new Parse.Query(Parse.User).get(currentUser(req).id, M);
  const friendIds = list(user, 'friendIds');
  const q = new Parse.Query(Parse.User);
  q.containedIn('objectId', [user.id, ...friendIds]);
  if (req.params.after) q.greaterThan('updatedAt', req.params.after);
  return { users: await q.find(M), friendIds };
});

async function removeFriendship(a, b) {
  a.remove('friendIds', b.id);
  b.remove('friendIds', a.id);
  await Parse.Object.saveAll([a, b], M);
  await rescoreSharedCircles(a, b);
}

Parse.Cloud.define('unfriend', async req => {
  const user = await new Parse.Query(Parse.User).get(currentUser(req).id, M);
  const other = await new Parse.Query(Parse.User).get(req.params.userId, M);
  await removeFriendship(user, other);
  await publish(userChannel(other.id), { type: 'user', event: 'update', id: other.id });
  return null;
});

Parse.Cloud.define('blockUser', async req => {
  const user = await new Parse.Query(Parse.User).get(currentUser(req).id, M);
  const other = await new Parse.Query(Parse.User).get(req.params.userId, M);
  if (req.params.shouldBlock) {
    user.addUnique('blockedUserIds', other.id);
    other.addUnique('blockedByUserIds', user.id);
    user.remove('friendIds', other.id);
    other.remove('friendIds', user.id);
  } else {
    user.remove('blockedUserIds', other.id);
    other.remove('blockedByUserIds', user.id);
  }
  await Parse.Object.saveAll([user, other], M);
  if (req.params.shouldBlock) await rescoreSharedCircles(user, other);
  return { currentUser: user };
});

Parse.Cloud.define('recordPushDetailedStatus', async req => {
  const user = currentUser(req);
  user.set('pushDetailedStatus', req.params.pushDetailedStatus);
  user.set('pushInstallationType', req.params.installationType);
  await user.save(null, M);
  // The app reads the answer as a string (AnalyticsTracker.savePushDetailedStatus).
  return String(req.params.pushDetailedStatus);
});

// Stores the uploaded address book, then friends' accounts can be matched by phone or e-mail.
Parse.Cloud.define('createOrUpdateContacts', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('UserContact').equalTo('user', userPointer(user.id));
  const contact = (await q.first(M)) || new Parse.Object('UserContact');
  contact.set({ user: userPointer(user.id), contacts: req.params.contacts || [], deviceType: req.params.deviceType });
  await contact.save(null, M);
  return contact.id;
});

// Called by AppUtils (contacts): the users with these numbers, the upload of the device's
// numbers, and the registered users among the uploaded numbers.
function usersWithPhones(user, phoneNumbers) {
  const q = new Parse.Query(Parse.User);
  q.containedIn('phoneNumber', phoneNumbers || []);
  q.notEqualTo('objectId', user.id);
  q.limit(1000);
  return q.find(M);
}

Parse.Cloud.define('findUsersByPhoneNumbers', req => usersWithPhones(currentUser(req), req.params.phoneNumbers));

Parse.Cloud.define('syncContacts', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('UserContact').equalTo('user', userPointer(user.id));
  const contact = (await q.first(M)) || new Parse.Object('UserContact');
  contact.set({ user: userPointer(user.id), phoneNumbers: req.params.phoneNumbers || [] });
  await contact.save(null, M);
  return (await usersWithPhones(user, req.params.phoneNumbers)).map(u => u.id);
});

Parse.Cloud.define('syncMatchingContacts', async req => {
  const user = currentUser(req);
  const contact = await new Parse.Query('UserContact').equalTo('user', userPointer(user.id)).first(M);
  return usersWithPhones(user, contact ? list(contact, 'phoneNumbers') : []);
});

Parse.Cloud.define('getUserFootprints', async req => {
  currentUser(req);
  const q = new Parse.Query('Footprint');
  q.equalTo('userId', req.params.userId);
  if (req.params.before) q.lessThan('createdAt', req.params.before);
  q.descending('createdAt');
  q.limit(limitOf(req.params, 100));
  return { footprints: await q.find(M) };
});

async function userTips(user) {
  const q = new Parse.Query('KCUserTips').equalTo('user', user);
  let tips = await q.first(M);
  if (!tips) {
    tips = new Parse.Object('KCUserTips');
    tips.set({ user, androidTips: [] });
    await tips.save(null, M);
  }
  return tips;
}

Parse.Cloud.define('fetchUserTips', async req => ({ userTips: await userTips(currentUser(req)) }));

Parse.Cloud.define('updateUserTips_v2', async req => {
  const tips = await userTips(currentUser(req));
  const key = req.params.client === 'ios' ? 'iosTips' : 'androidTips';
  tips.addUnique(key, req.params.tip);
  await tips.save(null, M);
  return { userTips: tips };
});

module.exports = { findUserByPhoneOrEmail, mutualFriendIds, removeFriendship };
