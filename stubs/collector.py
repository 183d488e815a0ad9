#!/usr/bin/env python3
"""Stand-in for the event collection server that the SDK posts to.

It takes what the SDK sends to RequestBuilder.EVENTCOLLECTOR_HOST + "v2/upload_event": a form
post whose field data holds one Event as JSON. It checks the Event's sign, prints a line for each
event that it carries, and answers as the SDK reads it (EventResp). Standard library only.

    python3 stubs/collector.py [port]      (listens on 127.0.0.1, port 8765 by default)
"""
import hashlib
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

SALT = "SIGN_SALT_PLACEHOLDER"  # the salt of Event.calcSign
SECTIONS = ("device", "identity", "pay", "pr", "operate", "click_info", "ulink_info", "thirdparty_ad")


class Collector(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.split("?")[0] != "/v2/upload_event":
            return self.reply(404, {"status": 1, "message": "no such path"})
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        try:
            event = json.loads(parse_qs(body)["data"][0])
        except (KeyError, ValueError):
            return self.reply(400, {"status": 1, "message": "no Event in the field data"})
        sign = hashlib.md5(f"{event.get('ts')}{event.get('gameId')}{SALT}".encode()).hexdigest()
        if event.get("sign") != sign:
            return self.reply(200, {"status": 1, "message": "sign does not match"})
        eids = []
        for data in event.get("data") or []:
            account = (data.get("identity") or {}).get("account")
            print(f"et={data.get('et')} eid={data.get('eid')}"
                  + (f" account={account}" if account else "")
                  + " sections=" + ",".join(s for s in SECTIONS if s in data), flush=True)
            eids.append(data.get("eid"))
        self.reply(200, {"status": 0, "message": "ok", "data": eids})

    def reply(self, code, answer):
        body = json.dumps(answer).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print(f"collector on http://127.0.0.1:{port}/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Collector).serve_forever()
