// Local Parse server for the app (same app id and client key as Utils), on PostgreSQL, files on
// disk. At start it adds each row of data/seed.json whose Name is not there yet, so starting again
// makes no duplicates.
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = 1337;
const serverURL = `http://localhost:${port}/parse`;
const appId = 'minemap';
const masterKey = 'minemap-master';
const dataDir = path.join(__dirname, 'data');

async function rest(method, route, body, contentType) {
  const res = await fetch(serverURL + route, {
    method,
    headers: {
      'X-Parse-Application-Id': appId,
      'X-Parse-Master-Key': masterKey,
      'Content-Type': contentType || 'application/json',
    },
    body: contentType ? body : JSON.stringify(body),
  });
  if (!res.ok) throw new Error(`${method} ${route}: ${res.status} ${await res.text()}`);
  return res.json();
}

const types = { '.png': 'image/png', '.html': 'text/html', '.zip': 'application/zip' };

async function seed() {
  const data = JSON.parse(fs.readFileSync(path.join(dataDir, 'seed.json'), 'utf8'));
  for (const className of Object.keys(data)) {
    for (const row of data[className]) {
      const where = encodeURIComponent(JSON.stringify({ Name: row.Name }));
      if ((await rest('GET', `/classes/${className}?where=${where}&limit=1`)).results.length) continue;
      const object = { ...row };
      for (const key of ['Icon', 'Html', 'Zip']) {
        if (!row[key]) continue;
        const body = fs.readFileSync(path.join(dataDir, row[key]));
        const file = await rest('POST', `/files/${row[key]}`, body, types[path.extname(row[key])]);
        object[key] = { __type: 'File', name: file.name };
      }
      await rest('POST', `/classes/${className}`, object);
    }
  }
}

ParseServer.startApp({
  appId,
  clientKey: 'minemap-client',
  masterKey,
  databaseURI: 'postgres://minemap:minemap@localhost:5432/minemap',
  filesAdapter: new FSFilesAdapter(),
  serverURL,
  port,
  mountPath: '/parse',
}).then(seed).then(() => console.log(`Parse server ready on ${serverURL}`), (e) => {
  console.error(e);
  process.exit(1);
});
