/* The layout's script: AJAX calls with the CSRF token, notifications and the account forms. */
var Braravio = {
  csrf: function () {
    var token = document.querySelector('meta[name="_csrf"]');
    var header = document.querySelector('meta[name="_csrf_header"]');
    var headers = { 'Accept': 'application/json', 'X-Requested-With': 'XMLHttpRequest' };
    if (token && header) { headers[header.content] = token.content; }
    return headers;
  },
  /* POSTs body (FormData, URLSearchParams, or an object sent as JSON) and resolves with the parsed answer (null if empty). */
  post: function (url, body) {
    var headers = Braravio.csrf();
    if (body && !(body instanceof FormData) && !(body instanceof URLSearchParams)) {
      headers['Content-Type'] = 'application/json';
      body = JSON.stringify(body);
    }
    return fetch(url, { method: 'POST', headers: headers, body: body, credentials: 'same-origin' }).then(function (r) {
      if (r.status === 401) { window.location = '/login'; }
      return r.text();
    }).then(function (text) { return text ? JSON.parse(text) : null; });
  },
  /* The error message of an answer, or null when there is none. */
  error: function (answer) {
    if (!answer || !answer.fields) { return 'No answer: access denied or the request was refused.'; }
    var e = answer.fields.exception;
    if (e === undefined || e === null) { return null; }
    return typeof e === 'string' ? e : (e.message || String(e));
  },
  /* Shows text in a message box, hidden when there is none; danger marks an error. */
  show: function (box, text, danger) {
    box.textContent = text || '';
    box.classList.toggle('hidden', !text);
    box.classList.toggle('danger', !!danger);
  },
  toggle: function (id) { document.getElementById(id).classList.toggle('hidden'); },
  fields: function (form) {
    var fields = {};
    new FormData(form).forEach(function (v, k) { fields[k] = v; });
    return { fields: fields };
  },
  escape: function (s) {
    var d = document.createElement('div');
    d.textContent = s == null ? '' : String(s);
    return d.innerHTML;
  },
  showNotifications: function (result, append) {
    var list = document.getElementById('notifications-list');
    var html = '';
    (result && result.results || []).forEach(function (n) {
      html += '<div class="notification' + (n.seen ? '' : ' unseen') + '" data-pk="' + n.pk + '">' +
        Braravio.escape(n.message) + ' <small>' + Braravio.escape(n.formattedCreationtime) + '</small></div>';
    });
    list.innerHTML = (append ? list.innerHTML : '') + html;
    if (!append) { document.getElementById('notifications-more').setAttribute('data-page', 2); }
    if (result && result.pagination) {
      document.getElementById('notifications-count').textContent = result.pagination.resultSize;
    }
  },
  init: function () {
    var byId = function (id) { return document.getElementById(id); };
    if (!byId('notifications-toggle')) { return; }
    byId('notifications-toggle').onclick = function (e) { e.preventDefault(); Braravio.toggle('notifications-panel'); };
    byId('account-toggle').onclick = function (e) { e.preventDefault(); Braravio.toggle('account-panel'); };
    byId('notifications-more').onclick = function (e) {
      e.preventDefault();
      var page = parseInt(this.getAttribute('data-page'), 10);
      var more = this;
      Braravio.post('/notifications?page=' + page).then(function (a) {
        Braravio.showNotifications(a && a.fields.notifications, true);
        more.setAttribute('data-page', page + 1);
      });
    };
    byId('notifications-list').onclick = function (e) {
      var item = e.target.closest('.notification');
      if (!item) { return; }
      Braravio.post('/notifications/seen?pk=' + item.getAttribute('data-pk')).then(function () {
        return Braravio.post('/notifications?page=1');
      }).then(function (a) { Braravio.showNotifications(a && a.fields.notifications, false); });
    };
    ['details-form', 'password-form'].forEach(function (id) {
      byId(id).onsubmit = function (e) {
        e.preventDefault();
        var form = this;
        Braravio.post(id === 'details-form' ? '/user/details' : '/user/password', Braravio.fields(form)).then(function (a) {
          form.querySelector('.message').textContent = a && a.fields.message || Braravio.error(a) || '';
          if (id === 'details-form' && a && a.fields.status === 'success') {
            byId('account-name').textContent = a.fields.firstName + ' ' + a.fields.lastName;
          }
        });
      };
    });
  }
};
document.addEventListener('DOMContentLoaded', Braravio.init);
