/* The import console: posts the text or the file as multipart to /import or /import/validate and shows the log. */
var BraravioImport = {
  show: function (answer, validate) {
    var result = document.getElementById('import-result');
    if (!answer || !answer.logs) {
      result.innerHTML = '<div class="alert danger">' + (answer && answer.status ? Braravio.escape(answer.status + ' ' + answer.error) :
        'No answer: access denied or the request was refused.') + '</div>';
      return;
    }
    if (!answer.logs.length) {
      result.innerHTML = '<div class="alert">' + (validate ? 'Validation found no problem.' : 'Import done: all went well.') + '</div>';
      return;
    }
    var html = '<div class="alert danger">' + answer.logs.length + ' problem(s)' + (validate ? ' found; nothing was imported.' : '.') + '</div>' +
      '<table><tr><th>Line</th><th>Severity</th><th>Message</th></tr>';
    answer.logs.forEach(function (log) {
      html += '<tr><td>' + Braravio.escape(log.line) + '</td><td>' + Braravio.escape(log.severity) + '</td><td>' +
        Braravio.escape(log.message) + '</td></tr>';
    });
    result.innerHTML = html + '</table>';
  },
  init: function () {
    document.querySelectorAll('.tabs > .tab-head').forEach(function (head) {
      head.onclick = function () {
        document.querySelectorAll('.tabs > .tab-head').forEach(function (h) {
          h.classList.toggle('active', h === head);
          document.getElementById(h.getAttribute('data-tab')).classList.toggle('hidden', h !== head);
        });
      };
    });
    document.querySelectorAll('.import-form').forEach(function (form) {
      form.onsubmit = function (e) {
        e.preventDefault();
        var action = (e.submitter || form.querySelector('button')).getAttribute('data-action');
        var body = new FormData(form);
        body.append('channel', form.getAttribute('data-channel'));
        var result = document.getElementById('import-result');
        result.innerHTML = '<div class="alert">Working...</div>';
        Braravio.post(action, body).then(function (answer) {
          BraravioImport.show(answer, action === '/import/validate');
        }).catch(function (err) {
          result.innerHTML = '<div class="alert danger">' + Braravio.escape(err) + '</div>';
        });
      };
    });
  }
};
document.addEventListener('DOMContentLoaded', BraravioImport.init);
