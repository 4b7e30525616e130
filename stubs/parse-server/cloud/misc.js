// Upload credentials, link previews and the Facebook and WeChat sign-in answers.
const http = require('http');
const https = require('https');
const { M, currentUser, randomId } = require('./common');

// The upload storage is a local stand-in (stubs/, issue 10) at STORAGE_ORIGIN: these functions hand
// out its endpoint, bucket and a short-lived key in the shape the S3 and OSS SDK callers read.
const STORAGE_ORIGIN = process.env.STORAGE_ORIGIN || 'http://127.0.0.1:4568';
const BUCKET = process.env.STORAGE_BUCKET || 'velvilio';

function expiresIn(seconds) {
  return new Date(Date.now() + seconds * 1000).toISOString();
}

Parse.Cloud.define('getOpenIdTokenFromCognito', async req => {
  const user = currentUser(req);
  return {
    identityId: `local:${user.id}`,
    token: randomId(32),
    s3Region: 'us-east-1',
    s3BucketName: BUCKET,
    s3AccelerationEnabled: false,
    imageURLPrefix: `${STORAGE_ORIGIN}/${BUCKET}/`,
    videoURLPrefix: `${STORAGE_ORIGIN}/${BUCKET}/`,
  };
});

Parse.Cloud.define('getAccessKeyFromAliyunSTS', async req => {
  currentUser(req);
  return {
    endpointURL: STORAGE_ORIGIN,
    bucketName: BUCKET,
    imageURLPrefix: `${STORAGE_ORIGIN}/${BUCKET}/`,
    videoURLPrefix: `${STORAGE_ORIGIN}/${BUCKET}/`,
    credentials: {
      accessKeyId: 'S3RVER', accessKeySecret: 'S3RVER', securityToken: randomId(32),
      expiration: expiresIn(3600),
    },
  };
});

// Reads the page at "url" and returns its title and preview image.
function fetchPage(url, redirects) {
  return new Promise((resolve, reject) => {
    const get = url.startsWith('https:') ? https.get : http.get;
    const req = get(url, { timeout: 5000 }, res => {
      if (res.statusCode >= 300 && res.statusCode < 400 && res.headers.location && redirects > 0) {
        res.resume();
        resolve(fetchPage(new URL(res.headers.location, url).toString(), redirects - 1));
        return;
      }
      let body = '';
      res.setEncoding('utf8');
      res.on('data', d => { if (body.length < 500000) body += d; });
      res.on('end', () => resolve(body));
    });
    req.on('timeout', () => req.destroy(new Error('timeout')));
    req.on('error', reject);
  });
}

Parse.Cloud.define('fetchTitleAndThumbnailForURL', async req => {
  const url = req.params.url;
  if (!/^https?:\/\//.test(url || '')) return { title: 'Invalid URL' };
  const html = await fetchPage(url, 3).catch(() => '');
  const meta = name => {
    const m = html.match(new RegExp(`<meta[^>]+(?:property|name)=["']${name}["'][^>]+content=["']([^"']*)["']`, 'i'));
    return m ? m[1] : null;
  };
  const t = html.match(/<title[^>]*>([^<]*)<\/title>/i);
  return {
    title: meta('og:title') || (t ? t[1].trim() : ''),
    thumbnail: meta('og:image'),
  };
});

// WeChat: the service is a stand-in. A WeChat account is a KCWeChatAccount row (code, openId,
// accessToken, displayName, avatarURLString, gender) that a run puts there; the code that the
// app gets from the WeChat SDK stand-in is checked against it.
Parse.Cloud.define('validateWeChatOAuthCode', async req => {
  const account = await new Parse.Query('KCWeChatAccount').equalTo('code', req.params.code).first(M);
  if (!account) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Invalid WeChat code');
  const existing = await new Parse.Query(Parse.User).equalTo('authData.wechat.id', account.get('openId')).first(M)
    .catch(() => null);
  return {
    id: account.get('openId'),
    access_token: account.get('accessToken'),
    userExists: existing ? 'true' : 'false',
  };
});

Parse.Cloud.define('getUserInfoFromWeChat', async req => {
  const user = currentUser(req);
  const wechat = user.get('authData') && user.get('authData').wechat;
  if (!wechat) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'WeChat is not linked');
  const account = await new Parse.Query('KCWeChatAccount').equalTo('openId', wechat.id).first(M);
  if (!account) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Unknown WeChat account');
  return {
    displayName: account.get('displayName'),
    avatarURLString: account.get('avatarURLString'),
    gender: account.get('gender'),
  };
});

// Facebook: the service is a stand-in too (see accountAuth.js). The access token names a
// KCFacebookAccount row; its permissions and its friends' Facebook ids are what Facebook would say.
async function facebookAccount(accessToken) {
  const account = await new Parse.Query('KCFacebookAccount').equalTo('accessToken', accessToken).first(M);
  if (!account) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'OAuthException: invalid access token');
  return account;
}

Parse.Cloud.define('hasFacebookFriendsPermission', async req => {
  currentUser(req);
  const account = await facebookAccount(req.params.accessToken);
  return (account.get('permissions') || []).includes('user_friends');
});

// The app's users who are the caller's Facebook friends, the caller left out.
Parse.Cloud.define('searchFacebookFriends', async req => {
  const user = currentUser(req);
  const account = await facebookAccount(req.params.accessToken);
  const friendIds = account.get('friendIds') || [];
  if (!friendIds.length) return [];
  const q = Parse.Query.or(...friendIds.map(id => new Parse.Query(Parse.User).equalTo('authData.facebook.id', id)));
  q.notEqualTo('objectId', user.id);
  q.limit(1000);
  return q.find(M);
});
