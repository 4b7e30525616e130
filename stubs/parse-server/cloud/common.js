// Helpers shared by the cloud functions of the Parse Server stand-in.
const http = require('http');

const M = { useMasterKey: true };

function currentUser(req) {
  if (!req.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Not logged in');
  }
  // A copy without the session token, so that objects returned to others never carry it.
  return Parse.Object.fromJSON(Object.assign(req.user.toJSON(), { className: '_User', sessionToken: undefined }));
}

function pointer(className, objectId) {
  const o = new Parse.Object(className);
  o.id = objectId;
  return o;
}

function userPointer(objectId) {
  const u = new Parse.User();
  u.id = objectId;
  return u;
}

async function getObject(className, objectId) {
  if (!objectId) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `${className} not found`);
  }
  return new Parse.Query(className).get(objectId, M);
}

function list(obj, key) {
  return obj.get(key) || [];
}

function limitOf(params, dflt) {
  return params.limit ? Math.min(parseInt(params.limit, 10), 1000) : dflt;
}

// A short numeric code, kept in the KCVerificationCode class: an SMS or mail gateway is a device
// this stand-in does not have, so a run reads the code from that table (or the server log).
async function storeVerificationCode(target, purpose) {
  const code = String(Math.floor(100000 + Math.random() * 900000));
  const record = new Parse.Object('KCVerificationCode');
  record.set({ target, purpose, code });
  await record.save(null, M);
  console.log(`verification code for ${target} (${purpose}): ${code}`);
  return code;
}

async function findVerificationCode(target, code, purpose) {
  const q = new Parse.Query('KCVerificationCode');
  q.equalTo('target', target);
  q.equalTo('code', String(code));
  if (purpose) q.equalTo('purpose', purpose);
  q.descending('createdAt');
  const record = await q.first(M);
  if (!record) throw detailError(2015);
  // A code holds for ten minutes.
  if (record.createdAt < new Date(Date.now() - 10 * 60 * 1000)) throw detailError(2021);
  return record;
}

// An error in the form that the app reads (common/ParseError.java): code 142 with a JSON message
// whose "code" is the detail code of the app's message (2015 incorrect verification code, ...).
function detailError(code) {
  return new Parse.Error(Parse.Error.VALIDATION_ERROR, JSON.stringify({ code }));
}

// Publishes a realtime message through the PubNub stand-in (stubs/pubnub) on this machine.
function publish(channel, message) {
  const origin = process.env.PUBNUB_ORIGIN || 'http://127.0.0.1:8089';
  const pubKey = process.env.PUBNUB_PUBLISH_KEY || 'pub-velvilio';
  const subKey = process.env.PUBNUB_SUBSCRIBE_KEY || 'sub-velvilio';
  const url = `${origin}/publish/${pubKey}/${subKey}/0/${encodeURIComponent(channel)}/0/` +
    encodeURIComponent(JSON.stringify(message));
  return new Promise(resolve => {
    const req = http.get(url, { timeout: 5000 }, res => {
      res.resume();
      res.on('end', () => resolve(res.statusCode === 200));
    });
    req.on('timeout', () => req.destroy());
    req.on('error', err => {
      console.log(`publish to ${channel} failed: ${err.message}`);
      resolve(false);
    });
  });
}

// The channel a user listens to for its own updates.
function userChannel(userId) {
  return `user_${userId}`;
}

function randomId(length) {
  const chars = 'abcdefghijklmnopqrstuvwxyz0123456789';
  let s = '';
  for (let i = 0; i < length; i++) s += chars[Math.floor(Math.random() * chars.length)];
  return s;
}

module.exports = {
  M, currentUser, pointer, userPointer, getObject, list, limitOf,
  storeVerificationCode, findVerificationCode, detailError,
  publish, userChannel, randomId,
};
