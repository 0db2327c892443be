#!/usr/bin/env python3
"""Stand-in for the game's word server, for running the app on this machine.

Serves the three paths of JsonPlaceHolderApi from a words file (one word a line):
  POST auth/signin        {"name": ..., "password": ...} -> {"token": ...}
  GET  activityTasks      {"tasks": [{"id": 1, "word": ..., "generated": true}, ...]}
  GET  activityTasks/count {"count": N}
The two GETs answer 401 unless the x-access-token header is "Bearer " and a token it issued.
Usage: python3 stubs/word_server.py [port] [words file]   (defaults: 8080, stubs/words.txt)
"""
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
WORDS_FILE = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "words.txt")
tokens = set()


def load_words():
    with open(WORDS_FILE, encoding="utf-8") as f:
        words = [line.strip() for line in f if line.strip()]
    return [{"id": i + 1, "word": w, "generated": True} for i, w in enumerate(words)]


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != "/auth/signin":
            return self.answer(404, {"message": "not found"})
        length = int(self.headers.get("Content-Length", 0))
        try:
            user = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            user = {}
        if not user.get("name") or not user.get("password"):
            return self.answer(401, {"message": "name and password required"})
        token = secrets.token_hex(16)
        tokens.add(token)
        self.answer(200, {"name": user["name"], "token": token})

    def do_GET(self):
        header = self.headers.get("x-access-token", "")
        if not header.startswith("Bearer ") or header[len("Bearer "):] not in tokens:
            return self.answer(401, {"message": "unauthorized"})
        if self.path == "/activityTasks":
            return self.answer(200, {"tasks": load_words()})
        if self.path == "/activityTasks/count":
            return self.answer(200, {"count": len(load_words())})
        self.answer(404, {"message": "not found"})


if __name__ == "__main__":
    print(f"word server stand-in on http://localhost:{PORT}/ serving {WORDS_FILE}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
