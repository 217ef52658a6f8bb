/* The type page's script: search with conditions and paging, and the item form (open, new, clone, save, delete)
   over the /type endpoints. Others extend it through BraravioType.actions (data-action="name" buttons inside a
   .type-search or a .type-form) and call its small functions (openForm, save, search, reload...). */
var BraravioType = {
  /* The type of the page (the type request parameter), used when an element has no search wrapper or form. */
  type: null,
  pageSizes: [10, 20, 50, 100],

  /* The type an element belongs to: its form's data-type, its search wrapper's data-entity, else the page's. */
  typeOf: function (el) {
    var holder = el && el.closest ? el.closest('.type-form, .type-search') : null;
    if (holder) { return holder.getAttribute(holder.classList.contains('type-form') ? 'data-type' : 'data-entity'); }
    return BraravioType.type;
  },
  /* The main search wrapper of the page. */
  mainSearch: function () {
    return document.querySelector('#type-content .type-search') || document.querySelector('.type-search');
  },
  /* The element the item form opens in. */
  formHolder: function () { return document.getElementById('type-form'); },

  /* The message of an answer's exception, with the messages of its causes that add something. */
  error: function (answer) {
    var msg = Braravio.error(answer);
    var e = answer && answer.fields && answer.fields.exception;
    var parts = [];
    while (e && typeof e === 'object') {
      var m = e.message || e.localizedMessage;
      if (m && !parts.some(function (p) { return p.indexOf(m) >= 0; })) { parts.push(m); }
      e = e.cause;
    }
    return parts.length ? parts.join(' - ') : msg;
  },
  /* Shows a message in the form that holds el, else at the top of the page. */
  message: function (el, text, danger) {
    var form = el && el.closest ? el.closest('.type-form') : null;
    var box = form ? form.querySelector('.form-message') : document.getElementById('type-message');
    if (!box) { if (text) { window.alert(text); } return; }
    Braravio.show(box, text, danger);
  },
  /* Shows the answer's message or its error; returns true when the answer holds no error. */
  report: function (el, answer) {
    var err = BraravioType.error(answer);
    BraravioType.message(el, err || (answer.fields.message || ''), !!err);
    return !err;
  },
  url: function (path, params) { return path + '?' + new URLSearchParams(params).toString(); },

  /* ---- search ---- */

  /* The conditions of a search wrapper: rows with a value, or with a comparator that needs none. */
  conditions: function (search) {
    var params = [];
    search.querySelectorAll('.search-row').forEach(function (row) {
      var comparator = row.querySelector('.search-comparator');
      var input = row.querySelector('.search-value');
      var value = input ? input.value.trim() : '';
      var c = comparator ? comparator.value : '';
      if (c && (value !== '' || /^is /.test(c))) {
        params.push({ field: row.getAttribute('data-field'), comparator: c, value: value });
      }
    });
    return params;
  },
  /* Runs the search of a wrapper at a page and shows its rows and paging. */
  search: function (search, page) {
    search = search || BraravioType.mainSearch();
    var query = {
      params: BraravioType.conditions(search),
      cardinality: search.getAttribute('data-cardinality') || '',
      pageSize: parseInt(search.getAttribute('data-page-size') || '10', 10),
      currentPage: page || 1,
      table: true
    };
    var body = new FormData();
    body.append('query', JSON.stringify(query));
    return Braravio.post(BraravioType.url('/type/results', { type: search.getAttribute('data-entity') }), body).then(function (a) {
      if (!BraravioType.report(search, a)) { return a; }
      search.querySelector('.search-results').innerHTML = a.fields.content;
      var all = search.querySelector('.select-all');
      if (all) { all.checked = false; }
      BraravioType.paginate(search, a.fields.pagination);
      BraravioType.message(search, '');
      return a;
    });
  },
  /* Runs the search again at the page shown. */
  reload: function (search) {
    search = search || BraravioType.mainSearch();
    if (!search) { return Promise.resolve(null); }
    return BraravioType.search(search, parseInt(search.getAttribute('data-current-page') || '1', 10));
  },
  /* Draws the paging controls of a wrapper from a PaginationData. */
  paginate: function (search, p) {
    var box = search.querySelector('.pagination');
    if (!p || !box) { return; }
    search.setAttribute('data-current-page', p.currentPage);
    search.setAttribute('data-page-size', p.pageSize);
    var pages = Math.max(p.totalPages, 1);
    var html = '<button type="button" data-action="page" data-page="' + (p.currentPage - 1) + '"' +
      (p.currentPage <= 1 ? ' disabled' : '') + '>&laquo; Previous</button> ' +
      '<span class="page-info">Page ' + p.currentPage + ' of ' + pages + ' (' + p.resultSize + ' found, ' + p.totalResults + ' in all)</span> ' +
      '<button type="button" data-action="page" data-page="' + (p.currentPage + 1) + '"' +
      (p.currentPage >= pages ? ' disabled' : '') + '>Next &raquo;</button> ' +
      '<select class="page-size" title="Items per page">';
    BraravioType.pageSizes.forEach(function (s) {
      html += '<option value="' + s + '"' + (s === p.pageSize ? ' selected' : '') + '>' + s + ' per page</option>';
    });
    box.innerHTML = html + '</select>';
  },
  /* Adds the condition row of the attribute chosen in the wrapper's attribute list. */
  addCondition: function (search, attribute) {
    attribute = attribute || search.querySelector('.search-attribute').value;
    return Braravio.post('/type/search-row', new URLSearchParams({ type: search.getAttribute('data-entity'), attribute: attribute }))
      .then(function (a) {
        if (BraravioType.report(search, a) && a.fields.content) {
          search.querySelector('.search-rows').insertAdjacentHTML('beforeend', a.fields.content);
        }
        return a;
      });
  },
  /* The pks of the checked rows of a wrapper. */
  selected: function (search) {
    return Array.prototype.map.call(search.querySelectorAll('.search-results .row-select:checked'), function (c) { return c.value; });
  },

  /* ---- form ---- */

  /* Opens the form of an item: options {newForm, clone, isUse, type}. Resolves with the form element. */
  openForm: function (pk, options) {
    options = options || {};
    var type = options.type || BraravioType.type;
    var params = { type: type, newForm: !!options.newForm, clone: !!options.clone, isUse: !!options.isUse };
    if (pk) { params.pk = pk; }
    return Braravio.post('/type/form', new URLSearchParams(params)).then(function (a) {
      var err = BraravioType.error(a);
      if (err) { BraravioType.message(null, err, true); return null; }
      var holder = BraravioType.formHolder();
      holder.innerHTML = '<h3 class="form-heading">' + Braravio.escape(a.fields.displayName) +
        (options.clone ? ' (clone)' : (pk && !options.newForm ? ' ' + Braravio.escape(pk) : ' (new)')) + '</h3>' + a.fields.content;
      holder.classList.remove('hidden');
      return holder.querySelector('.type-form');
    });
  },
  newForm: function (type) { return BraravioType.openForm(null, { newForm: true, type: type }); },
  cloneForm: function (pk, type) { return BraravioType.openForm(pk, { newForm: false, clone: true, type: type }); },
  closeForm: function () {
    var holder = BraravioType.formHolder();
    holder.classList.add('hidden');
    holder.innerHTML = '';
  },
  /* Shows a tab of a form, loading a lazy tab by its uid first. */
  showTab: function (form, id) {
    form.querySelectorAll('.tab-head').forEach(function (h) { h.classList.toggle('active', h.getAttribute('data-tab') === id); });
    form.querySelectorAll('.tab-body').forEach(function (b) { b.classList.toggle('hidden', b.id !== id); });
    var body = document.getElementById(id);
    if (body && body.getAttribute('data-loaded') === 'false') { return BraravioType.loadTab(form, body); }
    return Promise.resolve(body);
  },
  loadTab: function (form, body) {
    var params = { type: form.getAttribute('data-type'), pk: form.getAttribute('data-pk'), uid: body.getAttribute('data-uid') };
    return Braravio.post('/type/tab', new URLSearchParams(params)).then(function (a) {
      if (BraravioType.report(form, a)) {
        body.innerHTML = a.fields.content;
        body.setAttribute('data-loaded', 'true');
        BraravioType.message(form, '');
      }
      return body;
    });
  },
  /* The value of one attribute element in the form the attribute value strategy reads, or undefined to send nothing. */
  value: function (attr) {
    var code = attr.getAttribute('data-code');
    var field = attr.querySelector('[name="' + code + '"]');
    switch (attr.getAttribute('data-kind')) {
      case 'bool':
        return field.checked ? 'true' : 'false';
      case 'date':
        var date = attr.querySelector('.date-part').value.trim();
        var time = attr.querySelector('.time-part').value.trim();
        return date ? (time ? date + '|' + time : date) : '';
      case 'collection':
        return field.value.split('\n').map(function (v) { return v.trim(); }).filter(function (v) { return v !== ''; });
      case 'reference':
        return Array.prototype.map.call(attr.querySelectorAll('.reference-rows tr[data-pk]'), function (r) { return r.getAttribute('data-pk'); });
      case 'file':
        return undefined;
      default:
        return field ? field.value : undefined;
    }
  },
  /* The form's {fields: {...}} and its chosen files by attribute code. Disabled attributes (pk, times) are left out. */
  formData: function (form) {
    var fields = {};
    var files = {};
    form.querySelectorAll('.attribute[data-code]').forEach(function (attr) {
      if (attr.getAttribute('data-disabled') === 'true') { return; }
      var code = attr.getAttribute('data-code');
      if (attr.getAttribute('data-kind') === 'file') {
        var input = attr.querySelector('input[type=file]');
        if (input && input.files.length) { files[code] = input.files[0]; }
        return;
      }
      var v = BraravioType.value(attr);
      if (v !== undefined) { fields[code] = v; }
    });
    return { data: { fields: fields }, files: files };
  },
  /* Saves a form; on success opens the saved item again and reloads the results. Resolves with the answer. */
  save: function (form) {
    var isNew = form.getAttribute('data-new') === 'true';
    var params = { type: form.getAttribute('data-type'), newForm: isNew };
    if (!isNew) { params.pk = form.getAttribute('data-pk'); }
    var collected = BraravioType.formData(form);
    var body = new FormData();
    body.append('formData', JSON.stringify(collected.data));
    Object.keys(collected.files).forEach(function (code) { body.append(code, collected.files[code]); });
    return Braravio.post(BraravioType.url('/type/save', params), body).then(function (a) {
      if (BraravioType.report(form, a)) { BraravioType.reopen(a.fields.id, params.type, a.fields.message); }
      return a;
    });
  },
  /* Opens the form of an item again showing text (after a save or a workflow step), and reloads the results. */
  reopen: function (pk, type, text) {
    BraravioType.openForm(pk, { type: type }).then(function (f) { if (f) { BraravioType.message(f, text); } });
    BraravioType.reload();
  },
  /* Deletes one item after a confirmation. */
  remove: function (pk, type, el) {
    if (!window.confirm('Delete item ' + pk + '?')) { return Promise.resolve(null); }
    return Braravio.post('/type/remove', new URLSearchParams({ type: type || BraravioType.type, pk: pk })).then(function (a) {
      if (BraravioType.report(el, a)) {
        var open = BraravioType.formHolder().querySelector('.type-form');
        if (open && open.getAttribute('data-pk') === String(pk)) { BraravioType.closeForm(); }
        BraravioType.reload().then(function () { BraravioType.message(null, a.fields.message); });
      }
      return a;
    });
  },
  /* Deletes the checked rows of a search wrapper after a confirmation. */
  removeSelected: function (search) {
    var pks = BraravioType.selected(search);
    if (!pks.length) { BraravioType.message(search, 'Select the items to delete first.', true); return Promise.resolve(null); }
    if (!window.confirm('Delete ' + pks.length + ' item(s)?')) { return Promise.resolve(null); }
    var params = { type: search.getAttribute('data-entity'), pks: pks.join(',') };
    return Braravio.post('/type/remove-multiple', new URLSearchParams(params)).then(function (a) {
      BraravioType.report(search, a);
      if (a && a.fields && a.fields.message) { BraravioType.reload(search).then(function () { BraravioType.message(search, a.fields.message); }); }
      return a;
    });
  },

  /* ---- export ---- */

  /* Shows or hides the export form, its columns first set to the table's and its column list to the searchable attributes. */
  toggleExport: function () {
    var form = document.getElementById('type-export');
    var search = BraravioType.mainSearch();
    var input = form.querySelector('.export-attributes');
    var list = form.querySelector('.export-attribute');
    if (search && !input.value) {
      input.value = Array.prototype.map.call(search.querySelectorAll('th[data-column]'), function (th) { return th.getAttribute('data-column'); }).join(',');
    }
    if (search && list.options.length === 1) {
      search.querySelectorAll('.search-attribute option').forEach(function (o) { list.appendChild(o.cloneNode(true)); });
    }
    form.classList.toggle('hidden');
  },
  /* Starts an export of the page's type with the chosen columns and the main search's conditions; shows its message. */
  exportItems: function (form) {
    var search = BraravioType.mainSearch();
    var body = new FormData();
    body.append('attributes', form.querySelector('.export-attributes').value);
    body.append('query', JSON.stringify({ params: search ? BraravioType.conditions(search) : [] }));
    return Braravio.post(BraravioType.url('/type/export', { type: BraravioType.type }), body).then(function (a) {
      BraravioType.report(null, a);
      return a;
    });
  },

  /* Handlers of data-action buttons, by name: fn(button, event). */
  actions: {
    'search': function (b) { BraravioType.search(b.closest('.type-search'), 1); },
    'page': function (b) { BraravioType.search(b.closest('.type-search'), parseInt(b.getAttribute('data-page'), 10)); },
    'add-condition': function (b) { BraravioType.addCondition(b.closest('.type-search')); },
    'remove-condition': function (b) { b.closest('.search-row').remove(); },
    'reset': function (b) {
      var search = b.closest('.type-search');
      search.querySelectorAll('.search-value').forEach(function (i) { i.value = ''; });
      BraravioType.search(search, 1);
    },
    'new': function (b) { BraravioType.newForm(BraravioType.typeOf(b)); },
    'delete-selected': function (b) { BraravioType.removeSelected(b.closest('.type-search')); },
    'open': function (b) { BraravioType.openForm(BraravioType.pkOf(b), { type: BraravioType.typeOf(b) }); },
    'clone': function (b) { BraravioType.cloneForm(BraravioType.pkOf(b), BraravioType.typeOf(b)); },
    'delete': function (b) { BraravioType.remove(BraravioType.pkOf(b), BraravioType.typeOf(b), b); },
    'save': function (b) { BraravioType.save(b.closest('.type-form')); },
    'close': function () { BraravioType.closeForm(); },
    'remove-reference': function (b) { b.closest('tr').remove(); },
    'export': function () { BraravioType.toggleExport(); }
  },
  /* The pk of a row button (its row) or of a form button (its form). */
  pkOf: function (el) {
    var holder = el.closest('.type-form') || el.closest('tr[data-pk]');
    return holder ? holder.getAttribute('data-pk') : null;
  },

  init: function () {
    var page = document.getElementById('type-page');
    if (page) { BraravioType.type = page.getAttribute('data-type'); }
    var search = BraravioType.mainSearch();
    if (!BraravioType.type && search) { BraravioType.type = search.getAttribute('data-entity'); }
    var p = document.getElementById('type-pagination');
    if (search && p && p.hasAttribute('data-current-page')) {
      BraravioType.paginate(search, {
        currentPage: parseInt(p.getAttribute('data-current-page'), 10), pageSize: parseInt(p.getAttribute('data-page-size'), 10),
        totalPages: parseInt(p.getAttribute('data-total-pages'), 10), totalResults: parseInt(p.getAttribute('data-total-results'), 10),
        resultSize: parseInt(p.getAttribute('data-result-size'), 10)
      });
    }
    var actions = search && search.querySelector('.type-actions');
    if (actions && document.getElementById('type-export')) {
      actions.insertAdjacentHTML('beforeend', '<button type="button" data-action="export">Export</button>');
    }
    document.addEventListener('click', function (e) {
      var head = e.target.closest('.type-form .tab-head');
      if (head) { BraravioType.showTab(head.closest('.type-form'), head.getAttribute('data-tab')); return; }
      var b = e.target.closest('[data-action]');
      if (!b || !b.closest('.type-search, .type-form')) { return; }
      var handler = BraravioType.actions[b.getAttribute('data-action')];
      if (handler) { e.preventDefault(); handler(b, e); }
    });
    document.addEventListener('submit', function (e) {
      if (e.target.classList.contains('search-form')) { e.preventDefault(); BraravioType.search(e.target.closest('.type-search'), 1); }
      if (e.target.classList.contains('type-form')) { e.preventDefault(); BraravioType.save(e.target); }
      if (e.target.id === 'type-export') { e.preventDefault(); BraravioType.exportItems(e.target); }
    });
    document.addEventListener('change', function (e) {
      var t = e.target;
      if (t.classList.contains('select-all')) {
        t.closest('.type-search').querySelectorAll('.search-results .row-select').forEach(function (c) { c.checked = t.checked; });
      } else if (t.classList.contains('page-size')) {
        var s = t.closest('.type-search');
        s.setAttribute('data-page-size', t.value);
        BraravioType.search(s, 1);
      } else if (t.classList.contains('export-attribute') && t.value) {
        var input = t.form.querySelector('.export-attributes');
        input.value = input.value.replace(/,\s*$/, '') + (input.value.trim() ? ',' : '') + t.value;
        t.value = '';
      }
    });
  }
};
document.addEventListener('DOMContentLoaded', BraravioType.init);

/* ---- references, attachments, text editor, form actions, type hierarchy, schema cache ---- */
Object.assign(BraravioType, {
  /* The types offered for a type, [{key, value}] from /type/hierarchy: the type itself first, then its subtypes. */
  hierarchies: {},
  hierarchy: function (type) {
    if (!BraravioType.hierarchies[type]) {
      BraravioType.hierarchies[type] = Braravio.post('/type/hierarchy', new URLSearchParams({ type: type })).then(function (a) {
        return (a && a.fields && a.fields.hierarchy) || [];
      });
    }
    return BraravioType.hierarchies[type];
  },
  /* Opens (or closes) the picker after anchor: every item of entity from /type/reference-select, with radio buttons
     (singleton) or check boxes, the chosen pks ticked. columns: [{key, name}], else the keys of the rows. */
  openPicker: function (anchor, entity, cardinality, chosen, columns) {
    var open = anchor.nextElementSibling;
    if (open && open.classList.contains('reference-picker')) { open.remove(); return Promise.resolve(null); }
    var picker = document.createElement('div');
    picker.className = 'reference-picker';
    picker.innerHTML = '<div class="toolbar"><select class="picker-type hidden" title="List the items of this type"></select>' +
      '<button type="button" class="primary" data-action="use-selected">Use selected</button> ' +
      '<button type="button" data-action="close-picker">Cancel</button></div>' +
      '<table class="picker-table"><thead></thead><tbody></tbody></table>';
    picker.chosen = chosen;
    picker.columns = columns;
    picker.cardinality = cardinality;
    picker.inputName = 'pick-' + Math.random().toString(36).slice(2);
    anchor.insertAdjacentElement('afterend', picker);
    BraravioType.hierarchy(entity).then(function (types) {
      if (types.length < 2) { return; }
      var select = picker.querySelector('.picker-type');
      select.innerHTML = types.map(function (t) { return '<option value="' + Braravio.escape(t.key) + '">' + Braravio.escape(t.value) + '</option>'; }).join('');
      select.classList.remove('hidden');
    });
    return BraravioType.loadPicker(picker, entity);
  },
  /* Lists the items of a type in a picker. */
  loadPicker: function (picker, type) {
    return Braravio.post('/type/reference-select', new URLSearchParams({ type: type })).then(function (a) {
      if (!BraravioType.report(picker, a)) { return a; }
      var rows = a.fields.content || [];
      var columns = picker.columns.length ? picker.columns : (rows.length ? Object.keys(rows[0].row).map(function (k) { return { key: k, name: k }; }) : []);
      var input = picker.cardinality === 'singleton' ? 'radio' : 'checkbox';
      picker.querySelector('thead').innerHTML = '<tr><th></th>' + columns.map(function (c) { return '<th>' + Braravio.escape(c.name) + '</th>'; }).join('') + '</tr>';
      picker.querySelector('tbody').innerHTML = rows.map(function (r) {
        return '<tr data-pk="' + Braravio.escape(r.pk) + '"><td><input type="' + input + '" class="picker-select" name="' + picker.inputName + '" value="' +
          Braravio.escape(r.pk) + '"' + (picker.chosen.indexOf(String(r.pk)) >= 0 ? ' checked' : '') + '></td>' +
          columns.map(function (c) { return '<td>' + Braravio.escape(r.row[c.key]) + '</td>'; }).join('') + '</tr>';
      }).join('') || '<tr class="no-results"><td colspan="100">No items found.</td></tr>';
      return a;
    });
  },
  /* Takes the picked pks: a search condition gets the pk; a reference attribute shows the rows from /type/use-selected,
     whose pks the save then sends. Chosen items the picker does not list (another subtype) are kept. */
  useSelected: function (picker) {
    var checked = Array.prototype.map.call(picker.querySelectorAll('.picker-select:checked'), function (c) { return c.value; });
    var listed = Array.prototype.map.call(picker.querySelectorAll('.picker-select'), function (c) { return c.value; });
    var pks = picker.cardinality === 'singleton' ? (checked.length ? checked : picker.chosen)
      : checked.concat(picker.chosen.filter(function (pk) { return listed.indexOf(pk) < 0; }));
    var holder = picker.closest('.attribute[data-kind="reference"]');
    if (!holder) {
      picker.closest('.search-row').querySelector('.search-value').value = pks[0] || '';
      picker.remove();
      return Promise.resolve(null);
    }
    var body = new FormData();
    body.append('formData', JSON.stringify({ fields: { parentType: holder.getAttribute('data-type'), attribute: holder.getAttribute('data-code'), pks: pks } }));
    return Braravio.post(BraravioType.url('/type/use-selected', { type: holder.getAttribute('data-entity') }), body).then(function (a) {
      if (BraravioType.report(holder, a)) {
        holder.querySelector('.reference-rows').innerHTML = a.fields.content;
        picker.remove();
      }
      return a;
    });
  },
  /* Shows the stored rows of a reference attribute again (/type/reference-refresh). */
  refreshReference: function (holder) {
    var params = { type: holder.getAttribute('data-type'), pk: holder.getAttribute('data-pk'), attribute: holder.getAttribute('data-code') };
    return Braravio.post('/type/reference-refresh', new URLSearchParams(params)).then(function (a) {
      if (BraravioType.report(holder, a)) { holder.querySelector('.reference-rows').innerHTML = a.fields.content; }
      return a;
    });
  },

  /* A key for this session from /encrypt, for the download and editor links (their params). */
  encrypt: function (pk, attribute) {
    return Braravio.post('/encrypt', { params: { pk: String(pk), attribute: attribute } }).then(function (a) {
      if (a && a.fields && a.fields.key) { return a.fields.key; }
      throw new Error((a && a.fields && a.fields.message) || 'The link could not be made.');
    });
  },
  /* Downloads the file of a file attribute through /type/download-attachment; an empty answer is a failure. */
  downloadAttachment: function (holder) {
    var type = holder.getAttribute('data-type');
    return BraravioType.encrypt(holder.getAttribute('data-pk'), holder.getAttribute('data-code')).then(function (key) {
      return fetch(BraravioType.url('/type/download-attachment', { type: type, params: key }), { credentials: 'same-origin' });
    }).then(function (r) {
      var disposition = r.headers.get('content-disposition') || '';
      if (!r.ok || disposition.indexOf('filename=') < 0) { throw new Error('The file could not be downloaded.'); }
      return r.blob().then(function (blob) {
        var link = document.createElement('a');
        link.href = URL.createObjectURL(blob);
        link.download = disposition.replace(/.*filename=/, '').replace(/"/g, '');
        document.body.appendChild(link);
        link.click();
        link.remove();
        setTimeout(function () { URL.revokeObjectURL(link.href); }, 1000);
      });
    }).catch(function (e) { BraravioType.message(holder, e.message, true); });
  },
  /* Removes the stored file of a file attribute (/type/remove-attachment). */
  removeAttachment: function (holder) {
    if (!window.confirm('Remove the attached file?')) { return Promise.resolve(null); }
    var params = { pk: holder.getAttribute('data-pk'), type: holder.getAttribute('data-type'), attribute: holder.getAttribute('data-code') };
    return Braravio.post('/type/remove-attachment', new URLSearchParams(params)).then(function (a) {
      if (BraravioType.report(holder, a)) {
        holder.querySelectorAll('.image-preview, .file-attached, .attachment-actions > *').forEach(function (e) { e.remove(); });
      }
      return a;
    });
  },

  /* Opens the text editor of a text attribute of the stored item in another window. */
  openEditor: function (el) {
    var form = el.closest('.type-form');
    var pk = form.getAttribute('data-pk');
    if (!pk) { BraravioType.message(form, 'Save the item first.', true); return Promise.resolve(null); }
    var win = window.open('', '_blank');
    return BraravioType.encrypt(pk, el.closest('.attribute').getAttribute('data-code')).then(function (key) {
      win.location = BraravioType.url('/type/editor', { type: form.getAttribute('data-type'), params: key });
    }, function (e) {
      if (win) { win.close(); }
      BraravioType.message(form, e.message, true);
    });
  },
  /* Called by the editor window after a save: the open form of that item shows the saved text. */
  editorSaved: function (type, pk, attribute, content) {
    var form = BraravioType.formHolder() && BraravioType.formHolder().querySelector('.type-form');
    if (!form || form.getAttribute('data-type') !== type || form.getAttribute('data-pk') !== String(pk)) { return; }
    var field = form.querySelector('.attribute[data-code="' + attribute + '"] [name="' + attribute + '"]');
    if (field) { field.value = content; }
  },

  /* Runs a form action: a Link opens its link, a Custom one runs its bean on the stored item and shows the message. */
  runAction: function (b) {
    var form = b.closest('.type-form');
    var bean = b.getAttribute('data-bean');
    if (b.getAttribute('data-action-type') === 'Link') {
      if (bean) { window.open(bean, '_blank'); } else { BraravioType.message(form, 'This action has no link.', true); }
      return Promise.resolve(null);
    }
    var pk = form.getAttribute('data-pk');
    if (!pk) { BraravioType.message(form, 'Save the item first.', true); return Promise.resolve(null); }
    return Braravio.post('/type/execute-action', new URLSearchParams({ type: form.getAttribute('data-type'), pk: pk, beanId: bean })).then(function (a) {
      BraravioType.report(form, a);
      return a;
    });
  },

  /* Purges the schema cache; the request names the list's type for the entity access check. */
  purgeCache: function (el) {
    return Braravio.post('/type/entity-cache-purge', new URLSearchParams({ type: BraravioType.typeOf(el) })).then(function (a) {
      var err = BraravioType.error(a);
      BraravioType.message(el, err || a.fields.content, !!err);
      return a;
    });
  },

  /* A picker lists the items of the type chosen in its type list. */
  initExtras: function () {
    document.addEventListener('change', function (e) {
      if (e.target.classList.contains('picker-type')) { BraravioType.loadPicker(e.target.closest('.reference-picker'), e.target.value); }
    });
  }
});
Object.assign(BraravioType.actions, {
  'pick-reference': function (b) {
    var holder = b.closest('.attribute');
    var columns = Array.prototype.map.call(holder.querySelectorAll('.reference-table th[data-column]'), function (th) {
      return { key: th.getAttribute('data-column'), name: th.textContent };
    });
    BraravioType.openPicker(b.closest('.reference-toolbar'), holder.getAttribute('data-entity'), holder.getAttribute('data-cardinality'), BraravioType.value(holder), columns);
  },
  'pick-search-value': function (b) {
    var span = b.closest('.search-picker');
    var row = span.closest('.search-row');
    var value = row.querySelector('.search-value').value.trim();
    BraravioType.openPicker(row.querySelector('[data-action="remove-condition"]'), span.getAttribute('data-entity'), 'singleton', value ? [value] : [], []);
  },
  'use-selected': function (b) { BraravioType.useSelected(b.closest('.reference-picker')); },
  'close-picker': function (b) { b.closest('.reference-picker').remove(); },
  'refresh-reference': function (b) { BraravioType.refreshReference(b.closest('.attribute')); },
  'download-attachment': function (b) { BraravioType.downloadAttachment(b.closest('.attribute')); },
  'remove-attachment': function (b) { BraravioType.removeAttachment(b.closest('.attribute')); },
  'open-editor': function (b) { BraravioType.openEditor(b); },
  'form-action': function (b) { BraravioType.runAction(b); },
  'purge-cache': function (b) { BraravioType.purgeCache(b); }
});
document.addEventListener('DOMContentLoaded', BraravioType.initExtras);
