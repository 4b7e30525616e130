// Chats: messages (KCChatMessage; type 0 between two users, type 1 in a post's chat), their
// realtime delivery through the PubNub stand-in, content awards and channel authorisation.
const { M, currentUser, userPointer, pointer, list, limitOf, publish, userChannel } = require('./common');

const PAGE = 1000;
const AWARDS_PER_DAY = 3;
const AWARD_REFRESH_SECONDS = 24 * 60 * 60;

function messageContent(m) {
  return {
    objectId: m.id, type: m.get('type'), senderId: m.get('senderId'), receiverId: m.get('receiverId'),
    senderDisplayName: m.get('senderDisplayName'), message: m.get('message'),
    isMediaMessage: !!m.get('isMediaMessage'), isRecalled: !!m.get('isRecalled'),
    mentionedUserIds: list(m, 'mentionedUserIds'), awards: list(m, 'awards'),
    createdAt: m.createdAt.toISOString(), updatedAt: m.updatedAt.toISOString(),
  };
}

async function recipientsOf(m) {
  if (m.get('type') === 1) {
    const post = await new Parse.Query('KCPost').get(m.get('receiverId'), M);
    return list(post, 'joinedUserIds');
  }
  return [m.get('senderId'), m.get('receiverId')];
}

async function deliver(m, installationId) {
  const content = messageContent(m);
  for (const id of new Set(await recipientsOf(m))) {
    await publish(userChannel(id), { type: 'chat', content, installationId });
  }
}

async function sendChatMessage(user, params) {
  const sender = await new Parse.Query(Parse.User).get(user.id, M);
  const type = params.type === 1 ? 1 : 0;
  if (type === 0) {
    const receiver = await new Parse.Query(Parse.User).get(params.receiverId, M);
    if (list(receiver, 'blockedUserIds').includes(sender.id)) {
      throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Blocked');
    }
  } else {
    const post = await new Parse.Query('KCPost').get(params.receiverId, M);
    if (!list(post, 'joinedUserIds').includes(sender.id)) {
      throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not in this chat');
    }
  }
  const m = new Parse.Object('KCChatMessage');
  m.set({
    type, senderId: sender.id, receiverId: params.receiverId,
    senderDisplayName: sender.get('displayName') || sender.get('username'),
    message: params.message, isMediaMessage: !!params.isMediaMessage,
    mentionedUserIds: params.mentionedUserIds || [], isRecalled: false, awards: [],
  });
  if (params.placeholderId) m.set('placeholderId', params.placeholderId);
  await m.save(null, M);
  await deliver(m, params.installationId);
  return m;
}

Parse.Cloud.define('publishChatMessage', req => sendChatMessage(currentUser(req), req.params));

// Messages of the user's regular (type 0) or joined post (type 1) chats since fromDate.
async function messagesOf(user, type, receiverIds) {
  if (type === 1) {
    const q = new Parse.Query('KCChatMessage').equalTo('type', 1);
    if (receiverIds) q.containedIn('receiverId', receiverIds);
    else {
      const posts = await new Parse.Query('KCPost').containsAll('joinedUserIds', [user.id]).limit(10000).find(M);
      q.containedIn('receiverId', posts.map(p => p.id));
    }
    return q;
  }
  const sent = new Parse.Query('KCChatMessage').equalTo('senderId', user.id);
  const received = new Parse.Query('KCChatMessage').equalTo('receiverId', user.id);
  if (receiverIds) {
    sent.containedIn('receiverId', receiverIds);
    received.containedIn('senderId', receiverIds);
  }
  return Parse.Query.or(sent, received).equalTo('type', 0);
}

async function messagesSince(req, type) {
  const user = currentUser(req);
  const q = await messagesOf(user, type);
  if (req.params.fromDate) q.greaterThan('updatedAt', req.params.fromDate);
  if (req.params.toDate) q.lessThanOrEqualTo('updatedAt', req.params.toDate);
  q.include('awards');
  q.ascending('updatedAt');
  q.limit(PAGE);
  return { chatMessages: await q.find(M), limit: PAGE };
}
Parse.Cloud.define('fetchAllRegularChatMessages', req => messagesSince(req, 0));
Parse.Cloud.define('fetchAllJoinedPostChatMessages', req => messagesSince(req, 1));

Parse.Cloud.define('fetchChatMessagesBeforeDate', async req => {
  const user = currentUser(req);
  const q = await messagesOf(user, req.params.chatType === 1 ? 1 : 0, req.params.receiverIds || []);
  if (req.params.beforeDate) q.lessThan('createdAt', req.params.beforeDate);
  q.include('awards');
  q.descending('createdAt');
  q.limit(limitOf(req.params, PAGE));
  return { chatMessages: await q.find(M) };
});

// A post's chat, newest first; readable by anyone who can see the post.
Parse.Cloud.define('fetchPostChatMessages', async req => {
  currentUser(req);
  const q = new Parse.Query('KCChatMessage').equalTo('type', 1).equalTo('receiverId', req.params.receiverId).include('awards');
  if (req.params.before) q.lessThan('createdAt', req.params.before);
  q.descending('createdAt');
  q.limit(limitOf(req.params, 50));
  return q.find(M);
});

Parse.Cloud.define('fetchMyChatMessagesWithAwards', async req => {
  const user = currentUser(req);
  const q = new Parse.Query('KCChatMessage').equalTo('senderId', user.id).exists('awards').include('awards');
  q.limit(1000);
  return (await q.find(M)).filter(m => list(m, 'awards').length > 0);
});

// Each user may give AWARDS_PER_DAY content awards per day.
async function awardsGivenToday(user) {
  const since = new Date(Date.now() - AWARD_REFRESH_SECONDS * 1000);
  const q = new Parse.Query('ContentAward').equalTo('giverId', user.id).greaterThan('createdAt', since);
  q.ascending('createdAt');
  return q.find(M);
}

Parse.Cloud.define('getContentAwardData', async req => {
  const user = currentUser(req);
  const given = await awardsGivenToday(user);
  const refreshAt = given.length
    ? new Date(given[0].createdAt.getTime() + AWARD_REFRESH_SECONDS * 1000)
    : new Date(Date.now() + AWARD_REFRESH_SECONDS * 1000);
  return {
    availableNumberOfContentAwards: Math.max(AWARDS_PER_DAY - given.length, 0),
    maxNumberOfContentAwards: AWARDS_PER_DAY,
    refreshAt,
    refreshInterval: AWARD_REFRESH_SECONDS,
  };
});

Parse.Cloud.define('giveAwardToChatMessage', async req => {
  const user = currentUser(req);
  if ((await awardsGivenToday(user)).length >= AWARDS_PER_DAY) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'No content awards left today');
  }
  const m = await new Parse.Query('KCChatMessage').include('awards').get(req.params.chatMessageId, M);
  if (m.get('senderId') === user.id) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Cannot award your own message');
  }
  const given = new Parse.Query('ContentAward').equalTo('giverId', user.id).equalTo('chatMessageId', m.id);
  if (await given.first(M)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'This message has an award from you already');
  }
  const award = new Parse.Object('ContentAward');
  award.set({ giverId: user.id, recipientId: m.get('senderId'), chatMessageId: m.id });
  await award.save(null, M);
  // Kept as ContentAward objects, which the app reads (app/data/realm/ChatMessage.java); realtime
  // delivery sends their fields.
  m.add('awards', award);
  await m.save(null, M);
  await deliver(m);
  return { contentAward: award };
});

// The channels and groups the app subscribes to; the PubNub stand-in needs no grants.
Parse.Cloud.define('authorizeUserAccessToChannelsAndChannelGroups', async req => {
  const user = currentUser(req);
  const installationId = req.installationId || '';
  const wallPostsChannelGroup = `uwpcg_${user.id}_${installationId}_${req.params.randomSuffix || ''}`;
  return {
    wallPostsChannelGroup,
    channels: [userChannel(user.id)],
    channelGroups: [`user_channelgroup_${user.id}`, `ujccg_${user.id}`, `ufcg_${user.id}`, wallPostsChannelGroup],
  };
});

module.exports = { sendChatMessage };
