// Posts: walls, searches, polls and the changes the app makes to one post.
const { M, currentUser, userPointer, pointer, getObject, list, limitOf, publish, userChannel, randomId, detailError } = require('./common');

const POST_INCLUDES = ['poster', 'circles', 'links', 'poll', 'poll.options'];

function postQuery() {
  const q = new Parse.Query('KCPost');
  POST_INCLUDES.forEach(k => q.include(k));
  q.equalTo('isDeleted', false);
  return q;
}

function page(q, params, dflt) {
  if (params.before) q.lessThan('createdAt', params.before);
  if (params.pollFilter) q.exists('poll');
  if (params.curatedAtFilter) q.exists('curatedAt');
  q.descending('createdAt');
  q.limit(limitOf(params, dflt));
  return q;
}

// Posts the user may see: public ones, the user's own, and private ones that include, invite or
// joined the user.
function visibleTo(user, post) {
  return !post.get('isPrivate') || (post.get('poster') && post.get('poster').id === user.id) ||
    ['includedUserIds', 'invitedUserIds', 'joinedUserIds'].some(k => list(post, k).includes(user.id));
}

function withIncludes(q) {
  POST_INCLUDES.forEach(k => q.include(k));
  return q;
}

async function posterAndCircleMembers(post) {
  const ids = new Set([post.get('poster') && post.get('poster').id, ...list(post, 'joinedUserIds')]);
  ids.delete(undefined);
  return [...ids];
}

async function notifyPost(post, event, installationId) {
  for (const id of await posterAndCircleMembers(post)) {
    await publish(userChannel(id), {
      type: 'post', event, id: post.id, posterId: post.get('poster') && post.get('poster').id,
      languageFilterCode: post.get('languageFilterCode'), installationId,
    });
  }
}

// The poster joins the chat of a new post; the post gets a search id.
Parse.Cloud.beforeSave('KCPost', req => {
  const post = req.object;
  // Flags default to false so that queries can match them (PostgreSQL keeps a missing one as null).
  ['isDeleted', 'isPrivate', 'hiddenFromWall', 'isLocked'].forEach(k => {
    if (post.get(k) === undefined) post.set(k, false);
  });
  if (!post.existed()) {
    if (!post.get('poster') && req.user) post.set('poster', req.user);
    const posterId = post.get('poster') && post.get('poster').id;
    if (posterId) post.addUnique('joinedUserIds', posterId);
    if (!post.get('searchId')) post.set('searchId', randomId(10));
  }
});

// The walls' filter chips: a poster and the circles of a post with a poll, or a curated one, get
// its system tag ("poll", "curatedPost"), which the user and circle walls show.
Parse.Cloud.afterSave('KCPost', async req => {
  const post = req.object;
  const tags = [post.get('poll') && 'poll', post.get('curatedAt') && 'curatedPost'].filter(t => t);
  const tagged = tags.length ? [post.get('poster'), ...list(post, 'circles')].filter(o => o) : [];
  tagged.forEach(o => o.addAllUnique('systemTags', tags));
  await Parse.Object.saveAll(tagged, M);
  if (req.original) return;
  for (const c of list(post, 'circles')) {
    const circle = await new Parse.Query('KCCircle').get(c.id, M).catch(() => null);
    if (circle) {
      circle.set('latestPostDate', post.createdAt);
      await circle.save(null, M);
    }
  }
  await notifyPost(post, 'create');
});

async function wallResult(q, user) {
  return { posts: (await q.find(M)).filter(p => visibleTo(user, p)) };
}

// Home wall: posts of friends, of joined circles and the user's own.
Parse.Cloud.define('getWallPosts_v3', async req => {
  const user = await new Parse.Query(Parse.User).get(currentUser(req).id, M);
  const posters = [user.id, ...list(user, 'friendIds')].map(userPointer);
  const circles = list(user, 'cachedJoinedCircleIds').map(id => pointer('KCCircle', id));
  const byPoster = new Parse.Query('KCPost').containedIn('poster', posters);
  const q = withIncludes(circles.length
    ? Parse.Query.or(byPoster, new Parse.Query('KCPost').containedIn('circles', circles)) : byPoster);
  q.equalTo('isDeleted', false);
  q.equalTo('hiddenFromWall', false);
  q.notContainedIn('poster', list(user, 'blockedUserIds').map(userPointer));
  if (req.params.after) q.greaterThan('createdAt', req.params.after);
  return wallResult(page(q, req.params, 20), user);
});

Parse.Cloud.define('getExplorePosts', async req => {
  const user = currentUser(req);
  const q = postQuery();
  q.equalTo('isPrivate', false);
  q.equalTo('hiddenFromWall', false);
  return wallResult(page(q, req.params, 20), user);
});

Parse.Cloud.define('getCuratedPosts_v2', async req => {
  const user = currentUser(req);
  const q = postQuery();
  q.exists('curatedAt');
  if (req.params.before) q.lessThan('curatedAt', req.params.before);
  q.descending('curatedAt');
  q.limit(limitOf(req.params, 20));
  return wallResult(q, user);
});

Parse.Cloud.define('getWallPostsWithIds_v3', async req => {
  const user = currentUser(req);
  const q = postQuery();
  q.containedIn('objectId', req.params.postIds || []);
  if (req.params.allJoined) q.containsAll('joinedUserIds', [user.id]);
  q.limit(1000);
  return wallResult(q, user);
});

Parse.Cloud.define('getWallPostsOfUser_v3', async req => {
  const user = currentUser(req);
  const q = postQuery();
  q.equalTo('poster', userPointer(req.params.userId));
  return wallResult(page(q, req.params, 20), user);
});

Parse.Cloud.define('getWallPostsOfCircle_v3', async req => {
  const user = currentUser(req);
  const q = postQuery();
  q.equalTo('circles', pointer('KCCircle', req.params.circleId));
  if (!req.params.isAdmin) q.equalTo('hiddenFromWall', false);
  return wallResult(page(q, req.params, 20), user);
});

Parse.Cloud.define('searchPostsWithHashtags_v3', async req => {
  const user = currentUser(req);
  const q = postQuery();
  q.containsAll('hashtags', req.params.hashtags || []);
  if (req.params.userId) q.equalTo('poster', userPointer(req.params.userId));
  else if (req.params.circleId) q.equalTo('circles', pointer('KCCircle', req.params.circleId));
  return wallResult(page(q, req.params, 20), user);
});

Parse.Cloud.define('fetchJoinedPostsBeforeDate', async req => {
  const user = currentUser(req);
  const q = postQuery();
  q.containsAll('joinedUserIds', [user.id]);
  if (req.params.beforeDate) q.lessThan('createdAt', req.params.beforeDate);
  q.descending('createdAt');
  q.limit(limitOf(req.params, 200));
  return { posts: await q.find(M) };
});

Parse.Cloud.define('getAccessiblePost', async req => {
  const user = currentUser(req);
  const q = withIncludes(new Parse.Query('KCPost'));
  if (req.params.searchId) q.equalTo('searchId', req.params.searchId);
  else q.equalTo('objectId', req.params.postId);
  const post = await q.first(M);
  // No post is given with the reason why: deleted; hidden from walls, for a reader who is neither
  // its poster nor in its chat; private, for a reader whom it doesn't include, invite or join.
  if (!post) return { post: null };
  if (post.get('isDeleted')) return { post: null, isDeleted: true };
  const inChat = (post.get('poster') && post.get('poster').id === user.id) || list(post, 'joinedUserIds').includes(user.id);
  if (post.get('hiddenFromWall') && !inChat) return { post: null, hiddenFromWall: true };
  if (!visibleTo(user, post)) return { post: null, isPrivate: true };
  return { post };
});

async function getPost(postId) {
  return withIncludes(new Parse.Query('KCPost')).get(postId, M);
}

function requirePoster(post, user, orCircleAdmin) {
  // Hiding and locking are for the poster and for the admins of the post's circles.
  const admin = orCircleAdmin && (post.get('circles') || []).some(c => (c.get('adminIds') || []).includes(user.id));
  if (!admin && (!post.get('poster') || post.get('poster').id !== user.id)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the poster can do this');
  }
}

async function changePost(req, change, onlyPoster) {
  const user = currentUser(req);
  const post = await getPost(req.params.postId);
  if (onlyPoster) requirePoster(post, user, onlyPoster === 'orCircleAdmin');
  change(post, user);
  await post.save(null, M);
  await notifyPost(post, 'update', req.params.installationId);
  return post;
}

Parse.Cloud.define('deletePost', req => changePost(req, p => p.set('isDeleted', true), true)
  .then(async post => { await notifyPost(post, 'delete'); return null; }));

Parse.Cloud.define('deletePostContent', req => changePost(req, p => {
  p.unset('words'); p.set('imageURLStrings', []); p.set('links', []);
  p.unset('videoURLString'); p.unset('videoThumbnailURLString');
}, true));

Parse.Cloud.define('modifyPost', req => changePost(req, p => p.set(req.params.key, req.params.value), true));

Parse.Cloud.define('setKCPostMuted', req => changePost(req, (p, u) => {
  if (req.params.muted) p.addUnique('notificationMutedUserIds', u.id);
  else p.remove('notificationMutedUserIds', u.id);
}));

Parse.Cloud.define('updatePostLockAndHiddenStatus', req => changePost(req, p => {
  if (req.params.isHidden !== undefined) p.set('hiddenFromWall', req.params.isHidden);
  if (req.params.isLocked !== undefined) p.set('isLocked', req.params.isLocked);
}, 'orCircleAdmin'));

Parse.Cloud.define('addIncludedUserIdsToPost', req => changePost(req, p =>
  p.addAllUnique('includedUserIds', req.params.userIds || []), true));

Parse.Cloud.define('addHashtagsToPost', req => changePost(req, p =>
  p.addAllUnique('hashtags', req.params.hashtags || [])));

Parse.Cloud.define('editHashtagsForPost', req => changePost(req, p =>
  p.set({ hashtags: req.params.hashtags || [], lastEditedAt: new Date() }), true));

Parse.Cloud.define('setPostPollAllowMultipleSelection', async req => {
  const user = currentUser(req);
  const post = await getPost(req.params.postId);
  requirePoster(post, user);
  const poll = post.get('poll');
  poll.set('allowMultipleSelection', !!req.params.allowMultipleSelection);
  await poll.save(null, M);
  await notifyPost(post, 'update', req.params.installationId);
  return post;
});

// The app sends the post id under "postId" with the new link thumbnail.
Parse.Cloud.define('updateLinkInPost', async req => {
  currentUser(req);
  const post = await getPost(req.params.postId);
  const links = list(post, 'links');
  for (const link of links) {
    if (!link.get('thumbnailURLString')) {
      link.set('thumbnailURLString', req.params.thumbnailURLString);
      await link.save(null, M);
    }
  }
  return post;
});

// Joining a post's chat: the user is added to joinedUserIds and the message is sent there.
Parse.Cloud.define('followPost', async req => {
  const user = currentUser(req);
  const post = await getPost(req.params.receiverId);
  if (post.get('isLocked') && !list(post, 'joinedUserIds').includes(user.id)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'This post is locked');
  }
  post.addUnique('joinedUserIds', user.id);
  post.remove('leftUserIds', user.id);
  if (req.params.numberOfPollVoters !== undefined) post.set('numberOfPollVoters', req.params.numberOfPollVoters);
  await post.save(null, M);
  if (req.params.message) {
    const { sendChatMessage } = require('./chats');
    await sendChatMessage(user, { type: 1, receiverId: post.id, message: req.params.message,
      installationId: req.params.installationId });
  }
  await notifyPost(post, 'update', req.params.installationId);
  return post;
});

Parse.Cloud.define('quitPostChat', req => changePost(req, (p, u) => {
  p.remove('joinedUserIds', u.id);
  p.addUnique('leftUserIds', u.id);
}));

// Polls
Parse.Cloud.define('getPostPollByPostId', async req => {
  currentUser(req);
  const post = await getPost(req.params.postId);
  return { poll: post.get('poll') || null, post };
});

Parse.Cloud.define('votePoll_v2', async req => {
  const user = currentUser(req);
  const poll = await new Parse.Query('KCPoll').include('options').get(req.params.pollId, M);
  const selected = req.params.selectedPollOptionIds || [];
  if (!poll.get('allowMultipleSelection') && selected.length > 1) {
    throw detailError(2222);
  }
  const q = new Parse.Query('KCPollVote').equalTo('poll', poll).equalTo('voter', user);
  let vote = await q.first(M);
  // The vote keeps its options as KCPollOption pointers (the app reads them as objects)
  const previous = vote ? list(vote, 'votes').map(o => (typeof o === 'string' ? o : o.id)) : [];
  if (!vote) {
    vote = new Parse.Object('KCPollVote');
    vote.set({ poll, voter: user });
    poll.increment('overallVotersCount');
  }
  vote.set('votes', list(poll, 'options').filter(o => selected.includes(o.id)));
  for (const option of list(poll, 'options')) {
    const delta = (selected.includes(option.id) ? 1 : 0) - (previous.includes(option.id) ? 1 : 0);
    if (delta) {
      option.increment('overallVotesCount', delta);
      await option.save(null, M);
    }
  }
  await vote.save(null, M);
  await poll.save(null, M);
  const saved = await new Parse.Query('KCPollVote').include('poll').include('poll.options').include('voter').get(vote.id, M);
  const post = await new Parse.Query('KCPost').equalTo('poll', poll).first(M);
  if (post) await notifyPost(post, 'update');
  return { pollVote: saved };
});

Parse.Cloud.define('getPollVotesWithPollId_v2', async req => {
  currentUser(req);
  const q = new Parse.Query('KCPollVote').equalTo('poll', pointer('KCPoll', req.params.pollId));
  if (!req.params.isAnonymous) q.include('voter');
  q.descending('updatedAt');
  q.limit(1000);
  const votes = await q.find(M);
  if (req.params.isAnonymous) votes.forEach(v => v.unset('voter'));
  return votes;
});

Parse.Cloud.define('sendChatInvitesForPost', async req => {
  const user = currentUser(req);
  const post = await getPost(req.params.postId);
  for (const recipientId of req.params.recipientIds || []) {
    const invite = new Parse.Object('KCChatInvitation');
    invite.set({ post, sender: user, recipientId, read: false });
    await invite.save(null, M);
    post.addUnique('invitedUserIds', recipientId);
    await publish(userChannel(recipientId), { type: 'chatInvitation', event: 'create', id: invite.id });
  }
  await post.save(null, M);
  return post;
});

Parse.Cloud.define('getUserChatInvites_v2', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCChatInvitation').equalTo('recipientId', user.id);
  ['post', 'post.poster', 'post.circles', 'post.links', 'post.poll', 'sender'].forEach(k => q.include(k));
  if (req.params.before) q.lessThan('createdAt', req.params.before);
  q.descending('createdAt');
  q.limit(limitOf(req.params, 50));
  return { chatInvites: await q.find(M) };
});

Parse.Cloud.define('markChatInvitesOfPostAsRead', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCChatInvitation').equalTo('recipientId', user.id)
    .equalTo('post', pointer('KCPost', req.params.postId)).notEqualTo('read', true);
  const invites = await q.find(M);
  invites.forEach(i => i.set('read', true));
  await Parse.Object.saveAll(invites, M);
  return invites;
});

module.exports = { getPost, notifyPost };
