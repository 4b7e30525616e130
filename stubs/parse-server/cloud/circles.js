// Circles: membership (the "members" pointer list), admins, join requests and searches.
const { M, currentUser, userPointer, getObject, list, limitOf, publish, userChannel, randomId } = require('./common');

const memberIds = circle => list(circle, 'members').map(u => u.id);

async function notifyMembers(circle, event, installationId) {
  for (const id of memberIds(circle)) {
    await publish(userChannel(id), { type: 'circle', event, id: circle.id, installationId });
  }
}

// How well the members know each other, from -1 (no two are friends) to 1 (all are, or a circle of
// one, as the app sets on creating one): the share of member pairs that are friends, scaled.
async function connectiveness(ids) {
  const users = await new Parse.Query(Parse.User).containedIn('objectId', ids).limit(10000).find(M);
  const ends = users.reduce((n, u) => n + list(u, 'friendIds').filter(id => ids.includes(id)).length, 0);
  return ids.length < 2 ? 1 : 2 * ends / (ids.length * (ids.length - 1)) - 1;
}

// A new circle is owned and administered by its creator. The create screens make it one that the
// owner's friends can join ("Share it so friends can join!", scope 1) of KCDefaultCircleCapacity
// (res/values/integers.xml) members.
Parse.Cloud.beforeSave('KCCircle', async req => {
  const circle = req.object;
  if (!circle.existed() && req.user) {
    if (!circle.get('ownerId')) circle.set('ownerId', req.user.id);
    if (!circle.get('adminIds')) circle.set('adminIds', [req.user.id]);
  }
  if (!circle.get('searchId')) circle.set('searchId', randomId(8));
  if (circle.get('scope') === undefined) circle.set('scope', 1);
  if (circle.get('capacity') === undefined) circle.set('capacity', 50);
  circle.set('numberOfMembers', list(circle, 'members').length);
  circle.set('connectivenessScore', await connectiveness(memberIds(circle)));
});

// A friendship made or ended changes the score of the circles that hold both users.
async function rescoreSharedCircles(a, b) {
  const circles = (await new Parse.Query('KCCircle').equalTo('members', userPointer(a.id)).limit(10000).find(M))
    .filter(c => memberIds(c).includes(b.id));
  for (const c of circles) c.set('connectivenessScore', await connectiveness(memberIds(c)));
  await Parse.Object.saveAll(circles, M);
}

Parse.Cloud.afterSave('KCCircle', async req => {
  if (req.original) return;
  const ids = memberIds(req.object);
  const users = await new Parse.Query(Parse.User).containedIn('objectId', ids).find(M);
  users.forEach(u => u.addUnique('cachedJoinedCircleIds', req.object.id));
  await Parse.Object.saveAll(users, M);
});

async function getCircle(id) {
  return getObject('KCCircle', id);
}

function requireAdmin(circle, user) {
  if (!list(circle, 'adminIds').includes(user.id)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only admins of the circle can do this');
  }
}

async function addMembers(circle, userIds) {
  const users = await new Parse.Query(Parse.User).containedIn('objectId', userIds).find(M);
  const existing = memberIds(circle);
  users.filter(u => !existing.includes(u.id)).forEach(u => circle.add('members', userPointer(u.id)));
  circle.set('leftUserIds', list(circle, 'leftUserIds').filter(id => !userIds.includes(id)));
  await circle.save(null, M);
  users.forEach(u => u.addUnique('cachedJoinedCircleIds', circle.id));
  await Parse.Object.saveAll(users, M);
}

async function removeMember(circle, userId) {
  circle.set('members', list(circle, 'members').filter(u => u.id !== userId));
  circle.set('adminIds', list(circle, 'adminIds').filter(id => id !== userId));
  circle.addUnique('leftUserIds', userId);
  await circle.save(null, M);
  const user = await new Parse.Query(Parse.User).get(userId, M);
  user.remove('cachedJoinedCircleIds', circle.id);
  user.remove('showCircleIds', circle.id);
  user.remove('starredCircleIds', circle.id);
  await user.save(null, M);
}

// Public circles in the user's languages that the user has not joined, largest first.
Parse.Cloud.define('getSuggestedCircles', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCCircle');
  q.notContainedIn('objectId', list(user, 'cachedJoinedCircleIds'));
  q.notEqualTo('scope', 0);
  if (list(user, 'languageFilterCodes').length) q.containedIn('languageFilterCode', list(user, 'languageFilterCodes'));
  q.descending('numberOfMembers');
  q.limit(20);
  return q.find(M);
});

Parse.Cloud.define('getAllCircleMembers', async req => {
  currentUser(req);
  const circle = await getCircle(req.params.circleId);
  return new Parse.Query(Parse.User).containedIn('objectId', memberIds(circle)).limit(10000).find(M);
});

// The circle's followers (user ids in its "systemTags", as the app reads them), the caller left
// out, newest account first, in pages of 100 older than cursorDate when given.
Parse.Cloud.define('getCircleFollowers', async req => {
  const user = currentUser(req);
  const circle = await getCircle(req.params.circleId);
  const q = new Parse.Query(Parse.User).containedIn('objectId', list(circle, 'systemTags'));
  q.notEqualTo('objectId', user.id);
  if (req.params.cursorDate) q.lessThan('createdAt', new Date(req.params.cursorDate.iso || req.params.cursorDate));
  return q.descending('createdAt').limit(100).find(M);
});

Parse.Cloud.define('getSharedCircleById', async req => ({ circle: await getCircle(req.params.circleId) }));

Parse.Cloud.define('searchCircleBySearchId', async req => {
  currentUser(req);
  return { circle: await new Parse.Query('KCCircle').equalTo('searchId', req.params.searchId).first(M) };
});

Parse.Cloud.define('searchCirclesWithString', async req => {
  currentUser(req);
  const text = (req.params.text || '').trim();
  const escaped = text.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
  const q = Parse.Query.or(
    new Parse.Query('KCCircle').matches('name', escaped, 'i'),
    new Parse.Query('KCCircle').equalTo('searchId', text));
  q.limit(50);
  return q.find(M);
});

// Joined circles changed since "after", and the ids of all joined circles.
Parse.Cloud.define('getJoinedCircles', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCCircle').equalTo('members', userPointer(user.id));
  const all = await q.limit(10000).find(M);
  const after = req.params.after;
  return {
    circles: after ? all.filter(c => c.updatedAt > after) : all,
    joinedCircleIds: all.map(c => c.id),
  };
});

Parse.Cloud.define('getCirclesWithIds', async req => {
  currentUser(req);
  return new Parse.Query('KCCircle').containedIn('objectId', req.params.circleIds || []).find(M);
});

Parse.Cloud.define('quitCircle_v3', async req => {
  const user = currentUser(req);
  const circle = await getCircle(req.params.circleId);
  await removeMember(circle, user.id);
  for (const id of memberIds(circle)) {
    await publish(userChannel(id), { type: 'circle', event: 'update', id: circle.id, installationId: req.params.installationId });
  }
  await publish(userChannel(user.id), { type: 'circle', event: 'leftCircle', id: circle.id, installationId: req.params.installationId });
  return { circle };
});

Parse.Cloud.define('removeUsersFromCircle', async req => {
  const user = currentUser(req);
  const circle = await getCircle(req.params.circleId);
  requireAdmin(circle, user);
  for (const id of req.params.userIds || []) {
    await removeMember(circle, id);
    await publish(userChannel(id), { type: 'circle', event: 'leftCircle', id: circle.id });
  }
  await notifyMembers(circle, 'update', req.params.installationId);
  return circle;
});

Parse.Cloud.define('addUsersToCircle', async req => {
  const user = currentUser(req);
  const circle = await getCircle(req.params.circleId);
  if (!memberIds(circle).includes(user.id)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only members can add users');
  }
  await addMembers(circle, req.params.userIds || []);
  await notifyMembers(circle, 'update');
  return circle;
});

Parse.Cloud.define('addAdminToCircle', async req => {
  const user = currentUser(req);
  const circle = await getCircle(req.params.circleId);
  requireAdmin(circle, user);
  circle.addUnique('adminIds', req.params.userId);
  await circle.save(null, M);
  await notifyMembers(circle, 'update');
  return circle;
});

Parse.Cloud.define('removeAdminFromCircle', async req => {
  const user = currentUser(req);
  const circle = await getCircle(req.params.circleId);
  requireAdmin(circle, user);
  circle.remove('adminIds', req.params.userId);
  await circle.save(null, M);
  await notifyMembers(circle, 'update');
  return circle;
});

Parse.Cloud.define('modifyCircle', async req => {
  const user = currentUser(req);
  const circle = await getCircle(req.params.circleId);
  requireAdmin(circle, user);
  circle.set(req.params.key, req.params.value);
  await circle.save(null, M);
  await notifyMembers(circle, 'update');
  return circle;
});

// Join requests: approved at once when the circle's joinAutoApprovedLevel names the requester
// (CircleSettingsActivity): 1 the owner's starred friends, 2 the owner's friends, 3 their friends
// too, 0 nobody. Otherwise they wait for an admin.
async function joinsAtOnce(circle, user) {
  const level = circle.get('joinAutoApprovedLevel') || 0;
  if (!level) return false;
  const owner = await new Parse.Query(Parse.User).get(circle.get('ownerId'), M);
  const friendIds = list(owner, 'friendIds');
  if (friendIds.includes(user.id)) return level > 1 || list(owner, 'starredUserIds').includes(user.id);
  return level === 3 && list(user, 'friendIds').some(id => friendIds.includes(id));
}

async function createJoinRequest(user, circleId, params) {
  const circle = await getCircle(circleId);
  const request = new Parse.Object('KCJoinCircleRequest');
  const autoApproved = await joinsAtOnce(circle, user);
  request.set({
    circleId, requester: user, message: params.message || null, source: params.source || 0,
    accepted: autoApproved, autoApproved, expired: false,
    unreadAdminIds: autoApproved ? [] : list(circle, 'adminIds'),
  });
  if (params.sourceId) request.set('sourceId', params.sourceId);
  await request.save(null, M);
  if (autoApproved) {
    await addMembers(circle, [user.id]);
    if (params.addToShowCircleIds) {
      const u = await new Parse.Query(Parse.User).get(user.id, M);
      u.addUnique('showCircleIds', circle.id);
      await u.save(null, M);
    }
    // No installationId: the joiner's own device takes this update too, and so gets the circle.
    await notifyMembers(circle, 'update');
  } else {
    for (const id of list(circle, 'adminIds')) {
      await publish(userChannel(id), { type: 'circleRequest', event: 'create', id: request.id, circleId });
    }
  }
  return { request, circle };
}

Parse.Cloud.define('createJoinCircleRequest_v3', async req => {
  const user = currentUser(req);
  const { request, circle } = await createJoinRequest(user, req.params.circleId, req.params);
  return { joinRequest: request, circle, user: await new Parse.Query(Parse.User).get(user.id, M) };
});

Parse.Cloud.define('createJoinCircleRequests', async req => {
  const user = currentUser(req);
  const requests = [];
  for (const id of req.params.circleIds || []) {
    requests.push((await createJoinRequest(user, id, req.params)).request);
  }
  return { joinCircleRequests: requests };
});

Parse.Cloud.define('getJoinCircleRequests', async req => {
  const user = currentUser(req);
  const circle = await getCircle(req.params.circleId);
  requireAdmin(circle, user);
  const q = new Parse.Query('KCJoinCircleRequest').equalTo('circleId', circle.id).include('requester');
  if (req.params.before) q.lessThan('createdAt', req.params.before);
  q.descending('createdAt');
  q.limit(limitOf(req.params, 50));
  const result = await q.find(M);
  return { result, relatedUsers: result.map(r => r.get('requester')).filter(u => u) };
});

Parse.Cloud.define('acceptJoinCircleRequest', async req => {
  const user = currentUser(req);
  const request = await new Parse.Query('KCJoinCircleRequest').include('requester').get(req.params.requestId, M);
  const circle = await getCircle(request.get('circleId'));
  requireAdmin(circle, user);
  request.set({ accepted: true, unreadAdminIds: [] });
  await request.save(null, M);
  await addMembers(circle, [request.get('requester').id]);
  await publish(userChannel(request.get('requester').id), { type: 'circleRequest', event: 'update', id: request.id, circleId: circle.id });
  await notifyMembers(circle, 'update');
  return { circle, joinRequest: request };
});

// For admins: pending requests to their circles, and those still unread by them.
Parse.Cloud.define('fetchAllUnreadAndPendingJoinCircleRequests', async req => {
  const user = currentUser(req);
  const circles = await new Parse.Query('KCCircle').containsAll('adminIds', [user.id]).limit(10000).find(M);
  const q = new Parse.Query('KCJoinCircleRequest');
  q.containedIn('circleId', circles.map(c => c.id));
  q.equalTo('accepted', false);
  q.equalTo('expired', false);
  q.include('requester');
  q.limit(1000);
  return { joinCircleRequests: await q.find(M) };
});

Parse.Cloud.define('fetchRecentPendingJoinCircleRequestsFromCurrentUser', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCJoinCircleRequest');
  q.equalTo('requester', user);
  q.equalTo('accepted', false);
  q.equalTo('expired', false);
  q.limit(1000);
  return { joinCircleRequests: await q.find(M) };
});

Parse.Cloud.define('markUnreadJoinCircleRequestsAsRead', async req => {
  const user = currentUser(req);
  const requests = await new Parse.Query('KCJoinCircleRequest')
    .containedIn('objectId', req.params.joinCircleRequestIds || []).find(M);
  requests.forEach(r => r.remove('unreadAdminIds', user.id));
  await Parse.Object.saveAll(requests, M);
  return requests;
});

// Bundles: a named set of circles or users that a link (search id) shares.
async function bundle(req, key, className) {
  currentUser(req);
  const b = await new Parse.Query('KCObjectsBundle').equalTo('searchId', req.params.searchId).first(M);
  if (!b) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Bundle not found');
  const objects = await new Parse.Query(className).containedIn('objectId', list(b, key)).find(M);
  return { objectsBundle: b, [key === 'circleIds' ? 'circles' : 'users']: objects };
}
Parse.Cloud.define('getObjectsBundleWithCirclesWithSearchId', req => bundle(req, 'circleIds', 'KCCircle'));
Parse.Cloud.define('getObjectsBundleWithUsersWithSearchId', req => bundle(req, 'userIds', Parse.User));

module.exports = { memberIds, rescoreSharedCircles };
