/* Workflows: the designer page (/type/workflow-designer) and the assignment and next-step buttons of an instance
   (these only on the type page, after type.js). */
var Workflow = {
  KEYS: ['title', 'users', 'groups', 'stepowners', 'stepownergroups', 'buttonname', 'buttoncss', 'buttonpriority',
    'action', 'entityaccessgroups', 'transitionmessage'],

  /* ---- designer ---- */
  initDesigner: function (form) {
    var message = document.getElementById('wf-message');
    var text = document.getElementById('wf-design-json').value.trim();
    var design = null;
    if (text) {
      try { design = JSON.parse(text); } catch (e) { Braravio.show(message, 'The saved design is not valid JSON: ' + e.message, true); }
    }
    if (!design) {
      design = { operators: { START: { properties: { title: 'Start' } }, END: { properties: { title: 'End' } } }, links: {} };
    }
    var operators = design.operators || {};
    Object.keys(operators).forEach(function (id) { Workflow.addStep(id, operators[id]); });
    var links = design.links || {};
    Object.keys(links).forEach(function (key) { Workflow.addLink(links[key]); });
    Workflow.refreshLinks({});

    document.getElementById('wf-add-step').onclick = function () {
      Workflow.addStep('', null).querySelector('[data-key="id"]').focus();
    };
    document.getElementById('wf-add-link').onclick = function () { Workflow.addLink(null); Workflow.refreshLinks({}); };
    document.getElementById('wf-save').onclick = function () {
      var url = '/type/workflow-designer?type=' + encodeURIComponent(form.getAttribute('data-type')) +
        '&pk=' + encodeURIComponent(form.getAttribute('data-pk'));
      Braravio.post(url, { fields: { workflow: JSON.stringify(Workflow.collect()) } }).then(function (a) {
        var error = Braravio.error(a);
        Braravio.show(message, error || a.fields.message, !!error);
      }, function (e) { Braravio.show(message, String(e), true); });
    };
  },

  addStep: function (id, operator) {
    var box = document.getElementById('wf-step-template').content.firstElementChild.cloneNode(true);
    box.wfOperator = operator || {};
    var properties = box.wfOperator.properties || {};
    box.setAttribute('data-id', id);
    box.querySelector('[data-key="id"]').value = id;
    Workflow.KEYS.forEach(function (key) {
      var value = properties[key];
      box.querySelector('[data-key="' + key + '"]').value = value == null ? '' : String(value);
    });
    box.querySelector('[data-key="id"]').onchange = function () {
      var renamed = {};
      renamed[box.getAttribute('data-id')] = this.value.trim();
      box.setAttribute('data-id', this.value.trim());
      Workflow.refreshLinks(renamed);
    };
    box.querySelector('.wf-remove-step').onclick = function () {
      var removed = box.getAttribute('data-id');
      box.parentNode.removeChild(box);
      document.querySelectorAll('#wf-links tbody tr').forEach(function (row) {
        if (row.querySelector('.wf-from').value === removed || row.querySelector('.wf-to').value === removed) {
          row.parentNode.removeChild(row);
        }
      });
      Workflow.refreshLinks({});
    };
    document.getElementById('wf-steps').appendChild(box);
    return box;
  },

  addLink: function (link) {
    var row = document.createElement('tr');
    row.wfLink = link || {};
    row.innerHTML = '<td><select class="wf-from"></select></td><td><select class="wf-to"></select></td>' +
      '<td><button type="button" class="danger">Remove</button></td>';
    row.querySelector('.wf-from').setAttribute('data-value', row.wfLink.fromOperator || '');
    row.querySelector('.wf-to').setAttribute('data-value', row.wfLink.toOperator || '');
    row.querySelector('button').onclick = function () { row.parentNode.removeChild(row); };
    document.querySelector('#wf-links tbody').appendChild(row);
  },

  /* Rebuilds the step choices of every link; renamed maps an old step id to its new one. */
  refreshLinks: function (renamed) {
    var ids = [];
    document.querySelectorAll('#wf-steps .wf-step-box').forEach(function (box) {
      var id = box.getAttribute('data-id');
      if (id && ids.indexOf(id) < 0) { ids.push(id); }
    });
    document.querySelectorAll('#wf-links select').forEach(function (select) {
      var value = select.getAttribute('data-value') || '';
      if (Object.prototype.hasOwnProperty.call(renamed, value)) { value = renamed[value]; }
      var html = '<option value="">(choose)</option>';
      ids.forEach(function (id) {
        html += '<option value="' + Braravio.escape(id) + '"' + (id === value ? ' selected' : '') + '>' + Braravio.escape(id) + '</option>';
      });
      select.innerHTML = html;
      select.setAttribute('data-value', select.value);
      select.onchange = function () { select.setAttribute('data-value', select.value); };
    });
  },

  /* The design JSON of the page. Values are strings, as the service reads them. */
  collect: function () {
    var operators = {};
    var boxes = document.querySelectorAll('#wf-steps .wf-step-box');
    for (var i = 0; i < boxes.length; i++) {
      var box = boxes[i];
      var id = box.querySelector('[data-key="id"]').value.trim();
      var operator = JSON.parse(JSON.stringify(box.wfOperator));
      var properties = operator.properties || {};
      if (operator.top === undefined) { operator.top = 20; }
      if (operator.left === undefined) { operator.left = 20 + 240 * i; }
      Workflow.KEYS.forEach(function (key) {
        var value = box.querySelector('[data-key="' + key + '"]').value.trim();
        if (value) { properties[key] = value; } else { delete properties[key]; }
      });
      operator.properties = properties;
      operators[id] = operator;
    }
    var links = {};
    var rows = document.querySelectorAll('#wf-links tbody tr');
    for (var j = 0; j < rows.length; j++) {
      var link = JSON.parse(JSON.stringify(rows[j].wfLink));
      link.fromOperator = rows[j].querySelector('.wf-from').value;
      link.toOperator = rows[j].querySelector('.wf-to').value;
      links[String(j)] = link;
    }
    return { operators: operators, links: links };
  },

  /* ---- instance: assignment and transitions, in the item form of the type page ---- */
  /* Posts an assignment or a transition for the instance of box, then shows the instance again with the answer. */
  call: function (button, box, url, params) {
    var type = box.getAttribute('data-type');
    var pk = box.getAttribute('data-pk');
    var body = new URLSearchParams(params);
    body.set('type', type);
    body.set('pk', pk);
    button.disabled = true;
    return Braravio.post(url, body).then(function (a) {
      button.disabled = false;
      var error = BraravioType.error(a);
      if (error) { BraravioType.message(box, error, true); } else { BraravioType.reopen(pk, type, a.fields.message); }
      return a;
    }, function (e) { button.disabled = false; BraravioType.message(box, String(e), true); });
  },

  onClick: function (e) {
    var assign = e.target.closest('.wf-assign');
    if (assign) {
      var box = assign.closest('.wf-assignedto');
      Workflow.call(assign, box, '/type/workflow-assignment', { assignee: box.querySelector('.wf-assignee').value });
      return;
    }
    var step = e.target.closest('.wf-step');
    if (step) {
      Workflow.call(step, step.closest('.wf-nextsteps'), '/type/workflow-transition', { step: step.getAttribute('data-step') });
    }
  },

  init: function () {
    var form = document.getElementById('wf-designer');
    if (form) { Workflow.initDesigner(form); }
    document.addEventListener('click', Workflow.onClick);
  }
};
document.addEventListener('DOMContentLoaded', Workflow.init);
