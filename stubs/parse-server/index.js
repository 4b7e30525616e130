// Stand-in for the app's hosted Parse Server backend: the npm parse-server package on a local
// PostgreSQL database, with the app's cloud functions from cloud/main.js. It listens on this
// machine only. Started by start.sh; settings come from the environment (defaults match the app).
const path = require('path');
const { ParseServer } = require('parse-server');
const phoneAuth = require('./cloud/phoneAuth');
const accountAuth = require('./cloud/accountAuth');

// parse-server's own WeChat provider checks the code with WeChat's servers before a log-in
// (beforeFind, which a configured module can't replace): here it checks the local account row.
const WeChatAdapter = require('parse-server/lib/Adapters/Auth/wechat').default.constructor;
WeChatAdapter.prototype.beforeFind = authData => accountAuth.wechat.validateAuthData(authData);

// PostgreSQL makes a column when a row first sets the field; until then a query that names it finds
// nothing (an "or" as a whole) and an update that unsets it fails. The fields that the cloud code
// queries in an "or" or unsets are made at the start, so that a fresh database answers as a used one.
const FIELDS = {
  _User: { phoneNumber: 'String' },
  KCPost: { circles: 'Array', words: 'String', videoURLString: 'String', videoThumbnailURLString: 'String' },
};

async function addFields(className, fields) {
  const schema = new Parse.Schema(className);
  const known = await schema.get().then(s => s.fields, () => null);
  Object.entries(fields).filter(([name]) => !known || !known[name]).forEach(([name, type]) => schema.addField(name, type));
  await (known ? schema.update() : schema.save());
}

const port = parseInt(process.env.PARSE_PORT || '1337', 10);
const host = process.env.PARSE_HOST || '127.0.0.1';

ParseServer.startApp({
  appId: process.env.PARSE_APP_ID || 'velvilio',
  clientKey: process.env.PARSE_CLIENT_KEY || 'velvilio-client',
  masterKey: process.env.PARSE_MASTER_KEY || 'velvilio-master',
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://velvilio:velvilio@127.0.0.1:5432/velvilio',
  serverURL: process.env.PARSE_SERVER_URL || `http://${host}:${port}/parse/`,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  mountPath: '/parse',
  logsFolder: path.join(__dirname, 'run', 'logs'),
  port,
  host,
  // The app saves its own objects (posts, circles, polls, links, tips) from the client.
  allowClientClassCreation: true,
  // "phone" logs in with a code that requestLoginOrSignUpWithPhone stored (cloud/phoneAuth.js);
  // "facebook" and "wechat" with an account row of the local stand-in (cloud/accountAuth.js).
  auth: {
    phone: { module: phoneAuth },
    facebook: { module: accountAuth.facebook },
    wechat: { module: accountAuth.wechat },
  },
  logLevel: process.env.PARSE_LOG_LEVEL || 'info',
}).then(() => Promise.all(Object.entries(FIELDS).map(([className, fields]) => addFields(className, fields)))).catch(err => {
  console.error(err);
  process.exit(1);
});
