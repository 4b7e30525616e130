// Friend requests and sign-up invites.
const { M, currentUser, userPointer, getObject, list, limitOf, publish, userChannel } = require('./common');
const { rescoreSharedCircles } = require('./circles');

async function makeFriends(a, b) {
  a.addUnique('friendIds', b.id);
  b.addUnique('friendIds', a.id);
  await Parse.Object.saveAll([a, b], M);
  await rescoreSharedCircles(a, b);
}

async function createFriendRequest(requester, recipientId, source, sourceId, message) {
  if (recipientId === requester.id) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Cannot send a friend request to yourself');
  }
  const recipient = await new Parse.Query(Parse.User).get(recipientId, M);
  if (list(recipient, 'blockedUserIds').includes(requester.id)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Blocked');
  }
  const q = new Parse.Query('KCFriendRequest');
  q.equalTo('requester', requester);
  q.equalTo('recipientId', recipientId);
  q.equalTo('accepted', false);
  q.equalTo('expired', false);
  const request = (await q.first(M)) || new Parse.Object('KCFriendRequest');
  request.set({
    requester: userPointer(requester.id), recipientId, source: source || 0, message: message || null,
    accepted: false, expired: false, read: false,
  });
  if (sourceId) request.set('sourceId', sourceId);
  await request.save(null, M);
  await publish(userChannel(recipientId), { type: 'friendRequest', event: 'create', id: request.id });
  return request;
}

Parse.Cloud.define('createFriendRequest_v2', async req => {
  const user = currentUser(req);
  const { recipientId, source, sourceId, message } = req.params;
  // A pending request the recipient already sent to this user is answered instead (the app then
  // accepts it); otherwise a new request is made and there is no pending one to answer with.
  const reverse = new Parse.Query('KCFriendRequest');
  reverse.equalTo('requester', userPointer(recipientId));
  reverse.equalTo('recipientId', user.id);
  reverse.equalTo('accepted', false);
  reverse.equalTo('expired', false);
  const pending = await reverse.first(M);
  if (pending) return { pendingFriendRequest: pending };
  await createFriendRequest(user, recipientId, source, sourceId, message);
  return { pendingFriendRequest: null };
});

Parse.Cloud.define('createFriendRequests', async req => {
  const user = currentUser(req);
  for (const id of req.params.recipientIds || []) {
    await createFriendRequest(user, id, req.params.source);
  }
  return null;
});

Parse.Cloud.define('acceptFriendRequest', async req => {
  const user = await new Parse.Query(Parse.User).get(currentUser(req).id, M);
  const q = new Parse.Query('KCFriendRequest').include('requester');
  const request = await q.get(req.params.requestId, M);
  if (request.get('recipientId') !== user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not the recipient of this request');
  }
  request.set({ accepted: true, read: true });
  await request.save(null, M);
  const requester = await new Parse.Query(Parse.User).get(request.get('requester').id, M);
  await makeFriends(user, requester);
  const message = { type: 'friendRequest', event: 'update', id: request.id, installationId: req.params.installationId };
  await publish(userChannel(requester.id), message);
  await publish(userChannel(user.id), message);
  // As unfriend does: the requester's devices fetch the user and friends again.
  await publish(userChannel(requester.id), { type: 'user', event: 'update', id: requester.id });
  return { friendRequest: request };
});

function pendingRequestsTo(userId) {
  const q = new Parse.Query('KCFriendRequest');
  q.equalTo('recipientId', userId);
  q.equalTo('accepted', false);
  q.equalTo('expired', false);
  q.include('requester');
  q.descending('createdAt');
  return q;
}

Parse.Cloud.define('fetchAllPendingFriendRequests', async req => {
  const user = currentUser(req);
  return { friendRequests: await pendingRequestsTo(user.id).limit(1000).find(M) };
});

// Requests the current user sent that are still pending.
Parse.Cloud.define('fetchRecentPendingFriendRequestsFromCurrentUser', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCFriendRequest');
  q.equalTo('requester', user);
  q.equalTo('accepted', false);
  q.equalTo('expired', false);
  q.descending('createdAt');
  q.limit(1000);
  return { friendRequests: await q.find(M) };
});

Parse.Cloud.define('getUserFriendRequests', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCFriendRequest');
  q.equalTo('recipientId', user.id);
  q.include('requester');
  if (req.params.before) q.lessThan('createdAt', req.params.before);
  q.descending('createdAt');
  q.limit(limitOf(req.params, 50));
  const result = await q.find(M);
  const relatedUsers = result.map(r => r.get('requester')).filter(u => u);
  return { result, relatedUsers };
});

Parse.Cloud.define('markUnreadFriendRequestsAsRead', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCFriendRequest');
  q.containedIn('objectId', req.params.friendRequestIds || []);
  q.equalTo('recipientId', user.id);
  const requests = await q.find(M);
  requests.forEach(r => r.set('read', true));
  await Parse.Object.saveAll(requests, M);
  return requests;
});

// Sign-up invites: an inviter asks a phone number to join; once it signs up they can be friends.
Parse.Cloud.define('retrieveSignUpInviteForPhoneNumber', async req => {
  currentUser(req);
  const q = new Parse.Query('KCSignUpInvite');
  q.equalTo('phoneNumber', req.params.phoneNumber);
  q.include('inviter');
  if (req.params.before) q.lessThan('createdAt', req.params.before);
  q.descending('createdAt');
  q.limit(limitOf(req.params, 50));
  const result = await q.find(M);
  return { result, relatedUsers: result.map(i => i.get('inviter')).filter(u => u) };
});

Parse.Cloud.define('acceptSignUpInvite_v2', async req => {
  const user = await new Parse.Query(Parse.User).get(currentUser(req).id, M);
  const invite = await new Parse.Query('KCSignUpInvite').include('inviter').get(req.params.inviteId, M);
  if (invite.get('phoneNumber') !== user.get('phoneNumber')) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'This invite is for another phone number');
  }
  invite.set({ accepted: true, invitee: user });
  await invite.save(null, M);
  const inviter = await new Parse.Query(Parse.User).get(invite.get('inviter').id, M);
  await makeFriends(user, inviter);
  await publish(userChannel(inviter.id), { type: 'user', event: 'update', id: inviter.id, installationId: req.params.installationId });
  return { signUpInvite: invite };
});

// Pending sign-up invites to this number become friend requests from their inviters.
Parse.Cloud.define('convertSignUpInvitesToFriendRequests', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCSignUpInvite');
  q.equalTo('phoneNumber', req.params.phoneNumber);
  q.equalTo('accepted', false);
  const invites = await q.find(M);
  for (const invite of invites) {
    await createFriendRequest(invite.get('inviter'), user.id, 0, invite.id, null);
    invite.set('expired', true);
    await invite.save(null, M);
  }
  return null;
});

module.exports = { makeFriends };
