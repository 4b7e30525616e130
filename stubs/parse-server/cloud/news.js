// News: items in the News class, with per-user marks kept as id lists on each item and returned
// to the caller as its own flags (readByCurrentUser, currentUserWantToChat, ...).
const { M, currentUser, getObject, list, limitOf, publish, userChannel } = require('./common');

function forUser(news, user) {
  const friendIds = list(user, 'friendIds');
  news.set('readByCurrentUser', list(news, 'readUserIds').includes(user.id));
  news.set('readByCurrentUserViaPost', list(news, 'readViaPostUserIds').includes(user.id));
  news.set('currentUserWantToChat', list(news, 'wantToChatUserIds').includes(user.id));
  news.set('currentUserNotInterested', list(news, 'notInterestedUserIds').includes(user.id));
  news.set('currentUserServed', list(news, 'servedUserIds').includes(user.id));
  news.set('wantToChatFriendIds', list(news, 'wantToChatUserIds').filter(id => friendIds.includes(id)));
  ['readUserIds', 'readViaPostUserIds', 'wantToChatUserIds', 'notInterestedUserIds', 'servedUserIds']
    .forEach(k => news.unset(k));
  // Sent as a full object: a changed (dirty) Parse object would be encoded as a bare pointer.
  const fields = Object.entries(news.toJSON()).filter(([, v]) => !(v && v.__op)); // no unset ops
  return Object.assign(Object.fromEntries(fields), { __type: 'Object', className: 'News' });
}

async function me(req) {
  return new Parse.Query(Parse.User).get(currentUser(req).id, M);
}

async function newsList(req, build, keep) {
  const user = await me(req);
  const q = new Parse.Query('News');
  if (req.params.before) q.lessThan('createdAt', req.params.before);
  q.descending('createdAt');
  q.limit(limitOf(req.params, 20));
  build(q, user);
  const found = (await q.find(M)).filter(n => !keep || keep(n));
  return { news: found.map(n => forUser(n, user)) };
}

Parse.Cloud.define('getNews', async req => {
  const user = await me(req);
  return newsList(req, q => q.notContainedIn('sourceName', list(user, 'mutedNewsSources')), n => !list(n, 'notInterestedUserIds').includes(user.id));
});

Parse.Cloud.define('getMyWantToChatNews', req => newsList(req, (q, user) => q.containsAll('wantToChatUserIds', [user.id])));

Parse.Cloud.define('getFriendsWantToChatNews', async req => {
  const user = await me(req);
  const friendIds = list(user, 'friendIds');
  return newsList(req, q => q.limit(1000), n => list(n, 'wantToChatUserIds').some(id => friendIds.includes(id)));
});

Parse.Cloud.define('getNewsById', async req => {
  const user = await me(req);
  return { news: forUser(await getObject('News', req.params.newsId), user) };
});

async function mark(req, add, remove) {
  const user = await me(req);
  const news = await getObject('News', req.params.newsId);
  (add || []).forEach(k => news.addUnique(k, user.id));
  (remove || []).forEach(k => news.remove(k, user.id));
  await news.save(null, M);
  await news.fetch(M);
  return forUser(news, user);
}

Parse.Cloud.define('markNewsAsRead', req => mark(req, ['readUserIds']));
Parse.Cloud.define('markNewsAsReadViaPost', req => mark(req, ['readUserIds', 'readViaPostUserIds']));
Parse.Cloud.define('markNewsAsNotInterested', req => mark(req, ['notInterestedUserIds'], ['wantToChatUserIds']));
Parse.Cloud.define('markNewsAsWantToChat', async req => {
  const news = await mark(req, ['wantToChatUserIds'], ['notInterestedUserIds']);
  for (const id of news.wantToChatFriendIds) {
    await publish(userChannel(id), { type: 'news', event: 'update', id: news.objectId });
  }
  return news;
});
Parse.Cloud.define('unmarkNewsAsWantToChat', req => mark(req, [], ['wantToChatUserIds']));

Parse.Cloud.define('markNewsAsServed', async req => {
  const user = currentUser(req);
  const items = await new Parse.Query('News').containedIn('objectId', req.params.newsIds || []).find(M);
  items.forEach(n => n.addUnique('servedUserIds', user.id));
  await Parse.Object.saveAll(items, M);
  return null;
});

Parse.Cloud.define('muteNewsSource', async req => {
  const user = await me(req);
  const news = await getObject('News', req.params.newsId);
  user.addUnique('mutedNewsSources', news.get('sourceName'));
  await user.save(null, M);
  return null;
});
