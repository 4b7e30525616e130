// Stand-in for PubNub's realtime service: the REST calls that the app's PubNub Java SDK
// (com.pubnub:pubnub-gson 4.31.3) and the cloud code make. Subscribe long polls with timetokens,
// publish (GET and POST), signal, channel groups, presence heartbeat and leave, time and access
// grants. State is kept in memory; it listens on this machine only. Started by start.sh; PORT and
// HOST come from the environment.
const http = require('http');

const port = parseInt(process.env.PORT || '8089', 10);
const host = process.env.HOST || '127.0.0.1';

// A subscribe call with no new message is answered after this long, as the service does.
const HOLD_MS = 280 * 1000;
// Messages kept per channel for subscribers that come back with an older timetoken.
const CHANNEL_BUFFER = 100;
// Most messages one subscribe answer carries.
const MAX_MESSAGES = 100;
const REGION = 1;

// "subKey/channel" -> [{ tt, envelope }] in timetoken order
const messages = new Map();
// "subKey/group" -> Set of channels
const groups = new Map();
// Subscribe calls waiting for a message
const waiters = new Set();

let lastTimetoken = 0n;

// Timetokens count tenths of microseconds since the epoch; each one handed out is larger than
// the one before.
function nextTimetoken() {
  let tt = BigInt(Date.now()) * 10000n;
  if (tt <= lastTimetoken) tt = lastTimetoken + 1n;
  lastTimetoken = tt;
  return tt;
}

function list(value) {
  return value ? value.split(',').filter(name => name && name !== ',') : [];
}

function groupChannels(subKey, group) {
  return groups.get(`${subKey}/${group}`) || new Set();
}

// The name a subscriber is matched by for a channel: the channel itself or one of its groups.
function subscriptionOf(waiter, channel) {
  if (waiter.channels.includes(channel)) return channel;
  return waiter.groups.find(group => groupChannels(waiter.subKey, group).has(channel)) || null;
}

function sendJson(res, status, body) {
  const text = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=UTF-8' });
  res.end(text);
}

function answer(waiter, found) {
  clearTimeout(waiter.timer);
  waiters.delete(waiter);
  const tt = found.length ? found[found.length - 1].tt : waiter.since;
  sendJson(waiter.res, 200, {
    t: { t: String(tt), r: REGION },
    m: found.map(item => Object.assign({}, item.envelope, { b: item.subscription })),
  });
}

function subscribe(req, res, subKey, channelPath, query) {
  const since = BigInt(query.get('tt') || '0');
  // The first call only learns where the channel stands now.
  if (since === 0n) {
    sendJson(res, 200, { t: { t: String(nextTimetoken()), r: REGION }, m: [] });
    return;
  }
  const waiter = { subKey, channels: list(channelPath), groups: list(query.get('channel-group')), since, res };

  const found = [];
  const names = new Set(waiter.channels);
  waiter.groups.forEach(group => groupChannels(subKey, group).forEach(channel => names.add(channel)));
  names.forEach(channel => {
    (messages.get(`${subKey}/${channel}`) || []).forEach(item => {
      if (item.tt > since) found.push({ tt: item.tt, envelope: item.envelope, subscription: subscriptionOf(waiter, channel) });
    });
  });
  if (found.length) {
    found.sort((a, b) => (a.tt < b.tt ? -1 : a.tt > b.tt ? 1 : 0));
    answer(waiter, found.slice(0, MAX_MESSAGES));
    return;
  }

  waiter.timer = setTimeout(() => answer(waiter, []), HOLD_MS);
  waiters.add(waiter);
  res.on('close', () => {
    clearTimeout(waiter.timer);
    waiters.delete(waiter);
  });
}

// Stores a message or signal and hands it to the channel's waiting subscribers.
function send(subKey, channel, payload, query, type) {
  const tt = nextTimetoken();
  const envelope = { a: '1', f: 0, i: query.get('uuid') || undefined, p: { t: String(tt), r: REGION }, k: subKey, c: channel, d: payload };
  if (query.get('meta')) envelope.u = JSON.parse(query.get('meta'));
  if (type) envelope.e = type;

  const key = `${subKey}/${channel}`;
  const kept = messages.get(key) || [];
  kept.push({ tt, envelope });
  if (kept.length > CHANNEL_BUFFER) kept.shift();
  messages.set(key, kept);

  Array.from(waiters).forEach(waiter => {
    const subscription = waiter.subKey === subKey ? subscriptionOf(waiter, channel) : null;
    if (subscription !== null && tt > waiter.since) answer(waiter, [{ tt, envelope, subscription }]);
  });
  return [1, 'Sent', String(tt)];
}

function channelRegistry(res, subKey, group, action, query) {
  const ok = { status: 200, message: 'OK', service: 'channel-registry', error: false };
  if (group === undefined) {
    const names = Array.from(groups.keys()).filter(key => key.startsWith(`${subKey}/`)).map(key => key.slice(subKey.length + 1));
    sendJson(res, 200, { status: 200, payload: { groups: names, sub_key: subKey }, service: 'channel-registry', error: false });
    return;
  }
  const key = `${subKey}/${group}`;
  if (action === 'remove') {
    groups.delete(key);
    sendJson(res, 200, ok);
  } else if (query.get('add') || query.get('remove')) {
    const channels = groups.get(key) || new Set();
    list(query.get('add')).forEach(channel => channels.add(channel));
    list(query.get('remove')).forEach(channel => channels.delete(channel));
    groups.set(key, channels);
    sendJson(res, 200, ok);
  } else {
    sendJson(res, 200, { status: 200, payload: { channels: Array.from(groupChannels(subKey, group)), group }, service: 'channel-registry', error: false });
  }
}

// Access grants are answered as the service answers them; nothing here checks auth keys.
function grant(res, subKey, query) {
  const perms = {};
  ['r', 'w', 'm', 'd'].forEach(name => { perms[name] = query.get(name) === '1' ? 1 : 0; });
  const auths = list(query.get('auth'));
  const entry = () => {
    if (!auths.length) return perms;
    const byKey = {};
    auths.forEach(auth => { byKey[auth] = perms; });
    return { auths: byKey };
  };
  const payload = { subscribe_key: subKey, ttl: query.get('ttl') ? parseInt(query.get('ttl'), 10) : 1440 };
  const channelGroups = list(query.get('channel-group'));
  const channels = list(query.get('channel'));
  if (channelGroups.length) {
    payload.level = 'channel-group';
    payload['channel-groups'] = {};
    channelGroups.forEach(group => { payload['channel-groups'][group] = entry(); });
  } else if (channels.length) {
    payload.level = 'channel';
    payload.channels = {};
    channels.forEach(channel => { payload.channels[channel] = entry(); });
  } else {
    payload.level = 'subkey';
    Object.assign(payload, perms);
  }
  if (auths.length) payload.level += '+auth';
  sendJson(res, 200, { message: 'Success', payload, service: 'Access Manager', status: 200 });
}

function route(req, res, body) {
  const mark = req.url.indexOf('?');
  const rawPath = mark < 0 ? req.url : req.url.slice(0, mark);
  const query = new URLSearchParams(mark < 0 ? '' : req.url.slice(mark + 1));
  const p = rawPath.split('/').slice(1).map(decodeURIComponent);

  // /v2/subscribe/{sub}/{channels}/0
  if (p[0] === 'v2' && p[1] === 'subscribe' && p.length === 5) {
    return subscribe(req, res, p[2], p[3], query);
  }
  // /publish/{pub}/{sub}/0/{channel}/0/{message} and POST /publish/{pub}/{sub}/0/{channel}/0
  if (p[0] === 'publish' && (p.length === 7 || (p.length === 6 && req.method === 'POST'))) {
    return sendJson(res, 200, send(p[2], p[4], JSON.parse(p.length === 7 ? p[6] : body), query, 0));
  }
  // /signal/{pub}/{sub}/0/{channel}/0/{payload}
  if (p[0] === 'signal' && p.length === 7) {
    return sendJson(res, 200, send(p[2], p[4], JSON.parse(p[6]), query, 1));
  }
  // /v2/presence/sub-key/{sub}/channel/{channels}/heartbeat and .../leave
  if (p[0] === 'v2' && p[1] === 'presence' && p[4] === 'channel' && p.length === 7) {
    if (p[6] === 'heartbeat') return sendJson(res, 200, { status: 200, message: 'OK', service: 'Presence' });
    if (p[6] === 'leave') return sendJson(res, 200, { status: 200, message: 'OK', action: 'leave', service: 'Presence' });
  }
  // /time/0
  if (p[0] === 'time' && p.length === 2) {
    return sendJson(res, 200, `[${nextTimetoken()}]`);
  }
  // /v1/channel-registration/sub-key/{sub}/channel-group[/{group}[/remove]]
  if (p[0] === 'v1' && p[1] === 'channel-registration' && p[4] === 'channel-group' && p.length <= 7) {
    return channelRegistry(res, p[3], p[5], p[6], query);
  }
  // /v2/auth/grant/sub-key/{sub}
  if (p[0] === 'v2' && p[1] === 'auth' && p[2] === 'grant' && p.length === 5) {
    return grant(res, p[4], query);
  }
  sendJson(res, 404, { status: 404, error: true, message: 'Not Found' });
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', chunk => chunks.push(chunk));
  req.on('end', () => {
    res.on('finish', () => console.log(`${req.method} ${req.url.split('?')[0]} ${res.statusCode}`));
    try {
      route(req, res, Buffer.concat(chunks).toString('utf8'));
    } catch (err) {
      sendJson(res, 400, { status: 400, error: true, message: err.message });
    }
  });
});

server.listen(port, host, () => console.log(`PubNub stand-in listening on http://${host}:${port}`));
