// Cloud code of the Parse Server stand-in (see ../index.js): the app's cloud functions, each
// written from its callers in the app, working on the stand-in's database.
require('./users');
require('./friends');
require('./circles');
require('./posts');
require('./chats');
require('./news');
require('./misc');
