#!/usr/bin/env python3
"""Stand-in for the app's server (not ours): the contract of ../shared/design.md, state in memory.

python3 stubs/api_server.py PORT serves http://127.0.0.1:PORT/server/api/index.php?action=NAME
"""
import itertools, json, secrets, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

QUESTIONS = ['What would your perfect weekend look like?', 'Which song do you know by heart?',
             'Where would you go on a first trip together?']
users, by_email, tokens, rounds, round_of, queue = {}, {}, {}, {}, {}, []
ids, lock = itertools.count(1), threading.Lock()


class Fail(Exception):
    def __init__(self, status, error):
        self.status, self.error = status, error


def result(r):
    """None while the round goes on; else whether it is a match."""
    if r['ended']:
        return False
    if len(r['decisions']) == 2:
        return all(r['decisions'].values())


def act(action, uid, body, host):
    if action == 'register':
        if not body.get('email') or not body.get('password'):
            raise Fail(400, 'Email and password are required')
        if body['email'] in by_email:
            raise Fail(409, 'Email already registered')
        uid = next(ids)
        users[uid] = dict(body, id=uid)
        by_email[body['email']] = uid
    elif action == 'login':
        uid = by_email.get(body.get('email'))
        if uid is None or users[uid]['password'] != body.get('password'):
            raise Fail(401, 'Wrong email or password')
    if action in ('register', 'login'):
        token = secrets.token_hex(16)
        tokens[token] = uid
        return {'token': token}
    if uid is None:
        raise Fail(401, 'Not signed in')
    user, r = users[uid], rounds.get(round_of.get(uid))
    if action in ('profile', 'details'):
        user.update(body)
    elif action == 'go_live':
        if uid not in queue and r is None:
            queue.append(uid)
        if len(queue) >= 2:
            a, b = queue.pop(0), queue.pop(0)
            rid = next(ids)
            rounds[rid] = {'id': rid, 'users': [a, b], 'question': QUESTIONS[rid % len(QUESTIONS)],
                           'messages': [], 'decisions': {}, 'ended': False}
            round_of[a] = round_of[b] = rid
    elif action == 'round':
        if r is None:
            return {'round_id': 0, 'messages': []}
        partner = next(u for u in r['users'] if u != uid)
        out = {'round_id': r['id'], 'partner': users[partner].get('name', ''), 'question': r['question'],
               'video': f'http://{host}/server/api/index.php?action=video&user={partner}', 'messages': r['messages']}
        if result(r) is not None:
            out['match'] = result(r)
        return out
    elif action == 'leave':
        if uid in queue:
            queue.remove(uid)
        if r is not None:
            if result(r) is None:
                r['ended'] = True
            del round_of[uid]
    elif r is None:
        raise Fail(400, 'Not in a round')
    elif action == 'messages':
        if body.get('round_id') != r['id']:
            raise Fail(400, 'Not your round')
        r['messages'].append(f"{user.get('name', '')}: {body.get('text', '')}")
    elif action == 'answer':
        r['messages'].append(f"{user.get('name', '')} answered: {body.get('text', '')}")
    elif action == 'buzz':
        r['messages'].append(f"{user.get('name', '')} buzzed")
    elif action == 'decide':
        r['decisions'][uid] = bool(body.get('yes'))
    elif action == 'ack':
        if result(r) is not None:
            del round_of[uid]
    else:
        raise Fail(404, 'Unknown action')
    return {}


class Handler(BaseHTTPRequestHandler):
    def handle_one(self, get):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        action = query.get('action', [''])[0]
        try:
            if url.path != '/server/api/index.php' or action == 'video':
                raise Fail(404, 'Not found')
            length = int(self.headers.get('Content-Length') or 0)
            body = {} if get else json.loads(self.rfile.read(length) or b'{}')
            auth = self.headers.get('Authorization', '')
            with lock:
                status, out = 200, act(action, tokens.get(auth.removeprefix('Bearer ')), body, self.headers['Host'])
        except Fail as f:
            status, out = f.status, {'error': f.error}
        except ValueError:
            status, out = 400, {'error': 'Bad request'}
        data = json.dumps(out).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_one(True)

    def do_POST(self):
        self.handle_one(False)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
