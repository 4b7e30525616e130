// Stand-in for the app's upload storage (Amazon S3 and Aliyun OSS), on this machine only.
// It is the npm package s3rver: each uploaded object is kept on disk under run/data and served back
// at http://127.0.0.1:4568/<bucket>/<key>, the URL prefix that the cloud functions
// getOpenIdTokenFromCognito and getAccessKeyFromAliyunSTS hand to the app.
// The OSS SDK signs with "Authorization: OSS id:signature"; s3rver reads the same V2 form as "AWS".
// Signatures are not checked, and every key id is read as s3rver's own account: the credentials
// come from the local cloud functions (or the app's credential provider), not from AWS or Aliyun.
const path = require('path');
const S3rver = require('s3rver');

const server = new S3rver({
  address: '127.0.0.1',
  port: Number(process.env.PORT || 4568),
  directory: path.join(__dirname, 'run', 'data'),
  silent: false,
  allowMismatchedSignatures: true,
  configureBuckets: [{ name: process.env.STORAGE_BUCKET || 'velvilio' }],
});

server.middleware.unshift((ctx, next) => {
  const auth = ctx.get('Authorization');
  // The OSS SDK sends requests to an endpoint given by IP address without the bucket in the path
  // (the real service tells it from the Host header): they go to the stand-in's one bucket.
  if (/^OSS /.test(auth) && ctx.path.startsWith('//')) {
    ctx.path = '/' + (process.env.STORAGE_BUCKET || 'velvilio') + ctx.path.slice(1);
  }
  if (/^(OSS|AWS) /.test(auth)) {
    ctx.request.header.authorization = 'AWS S3RVER:' + auth.slice(auth.indexOf(':') + 1);
  } else if (auth.startsWith('AWS4-HMAC-SHA256')) {
    ctx.request.header.authorization = auth.replace(/Credential=[^/]*/, 'Credential=S3RVER');
  }
  return next();
});

server.run().then(({ address, port }) => console.log(`storage stand-in on http://${address}:${port}`));
